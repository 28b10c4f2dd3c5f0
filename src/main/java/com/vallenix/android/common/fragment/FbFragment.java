/*
 * Base fragment that wraps each subclass's content in a RelativeLayout so progress and empty
 * overlays can sit over it. It forwards lifecycle callbacks to an FbFragmentDelegate and reapplies
 * the theme when an "update.theme" broadcast arrives. Subclasses provide content through
 * innerCreateView and then get view injection, afterViewsInflate and theming, in that order.
 * Saving and restoring state are handed to the host FbActivity.
 */
package com.vallenix.android.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.delegate.context.FbFragmentDelegate;
import com.vallenix.android.common.delegate.context.IDelegatable;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.UIUtils;

public class FbFragment extends SherlockFragment implements IDelegatable, IThemable, BroadcastConfig.BroadcastCallback {
    /**
     * Wrapper built in onCreateView. The progress and empty-view helpers all act on it, so they
     * need onCreateView to have run first.
     */
    private ViewGroup container;
    protected FbFragmentDelegate mContextDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is created here, before any other lifecycle callback forwards to it. The
        // later callbacks assume it is non-null.
        mContextDelegate = new FbFragmentDelegate(this);
        mContextDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores only when a bundle exists. The activity receives this fragment and the bundle.
        if (savedInstanceState != null) {
            getFbActivity().onRestoreFragmentState(this, savedInstanceState);
        }
    }

    /**
     * Declared final so every subclass view gets wrapped. The wrapper, not the subclass view, is
     * what gets returned to the framework.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewPager, Bundle savedInstanceState) {
        container = new RelativeLayout(getFbActivity());
        // The subclass view is built with the wrapper as its parent. Subclasses are expected to
        // return a real view here, because the default implementation returns null.
        View view = innerCreateView(inflater, container, savedInstanceState);
        container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Injection runs on the inner view before afterViewsInflate, so injected fields are ready
        // there. The theme is applied last, with firstCreate set to true.
        Injector.inject(this, view);
        afterViewsInflate();
        tryToApplyTheme(true);
        return container;
    }

    protected void showProgressView() {
        UIUtils.showProgressView(container);
    }

    protected void dismissProgressView() {
        UIUtils.dismissProgressView(container);
    }

    protected boolean isProgressShowing() {
        return UIUtils.isProgressViewShowing(container);
    }

    protected void showEmptyView(CharSequence emptyTip) {
        UIUtils.showEmptyView(container, emptyTip);
    }

    protected void showEmptyView(CharSequence emptyTip, boolean hasIcon) {
        UIUtils.showEmptyView(container, emptyTip, hasIcon);
    }

    protected void dismissEmptyView() {
        UIUtils.dismissEmptyView(container);
    }

    /**
     * Hook for subclass content; the result fills the wrapper at MATCH_PARENT in both directions.
     */
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void afterViewsInflate() {
    }

    @Override
    public void onStart() {
        super.onStart();
        mContextDelegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mContextDelegate.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mContextDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mContextDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContextDelegate.onDestroy();
    }

    /**
     * Registers this fragment for "update.theme". onBroadcast then reapplies the theme with
     * firstCreate set to false.
     */
    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        return new BroadcastConfig().addConfig("update.theme", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("update.theme")) {
            tryToApplyTheme(false);
        }
    }

    protected FbApplication getApp() {
        return FbApplication.getInstance();
    }

    /**
     * Casts the host, so the fragment must be attached to an FbActivity or the cast throws
     * ClassCastException.
     */
    public FbActivity getFbActivity() {
        return (FbActivity) getSherlockActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getFbActivity().onSaveFragmentState(this, outState);
    }

    /**
     * Applies the theme only when ThemeUtils reports theming as enabled for the host activity.
     */
    private void tryToApplyTheme(boolean firstCreate) {
        if (isThemeEnable()) {
            applyTheme();
        }
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeUtils.isThemeEnable(getActivity());
    }
}
