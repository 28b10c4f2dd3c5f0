/*
 * Base dialog fragment. Subclasses build the dialog in innerCreateDialog, and onCreateDialog then
 * clears the window background, injects views, applies the theme and calls afterViewsInflate.
 * Lifecycle callbacks forward to a delegate that onCreateDelegate supplies during onCreate.
 * Cancelling the dialog broadcasts a DialogCancelIntent tagged with the component hash from the
 * arguments and the concrete class. An "update.theme" broadcast re-themes every view in the
 * dialog.
 */
package com.vallenix.android.common.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.MenuItem;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.delegate.context.FbDialogFragmentDelegate;
import com.vallenix.android.common.delegate.context.IDelegatable;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;

public abstract class FbDialogFragment extends SherlockDialogFragment implements IDelegatable, IThemable,
        BroadcastConfig.BroadcastCallback {
    protected FbDialogFragmentDelegate mContextDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity restores this fragment's state before the delegate exists, so restore
        // code cannot use mContextDelegate yet.
        if (savedInstanceState != null) {
            getFbActivity().onRestoreFragmentState(this, savedInstanceState);
        }
        // Subclasses can override onCreateDelegate, but it must return non-null because every
        // lifecycle method calls the delegate.
        mContextDelegate = onCreateDelegate();
        mContextDelegate.onCreate(savedInstanceState);
        // cancelable() is read only once, here; its later results have no effect.
        setCancelable(cancelable());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = innerCreateDialog(savedInstanceState);
        // ColorDrawable(0) is fully transparent, so the window adds no frame of its own behind the
        // dialog's layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Injector.inject(this, dialog);
        // With firstCreate true only applyTheme runs, skipping the recursive pass over the newly
        // built views.
        tryToApplyTheme(true);
        afterViewsInflate(dialog);
        return dialog;
    }

    protected abstract Dialog innerCreateDialog(Bundle savedInstanceState);

    protected void afterViewsInflate(Dialog dialog) {
    }

    protected boolean cancelable() {
        return true;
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

    /**
     * Sends any cancel of the dialog, such as the back key when it is cancelable, to onCancel so
     * the cancel broadcast goes out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FbDialogFragment.this.onCancel();
            }
        });
    }

    protected void onCancel() {
        mContextDelegate.sendLocalBroadcastSync(new DialogCancelIntent(getComponentHash(), getClass()));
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

    public FbActivity getFbActivity() {
        return (FbActivity) getSherlockActivity();
    }

    /**
     * The delegate handles the item first. The superclass is asked only when the delegate returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return !mContextDelegate.onOptionsItemSelected(item) ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Needs arguments holding "component_hash". Without any arguments getArguments() is null and
     * this throws, and if the key is missing Bundle.getInt returns 0.
     */
    public int getComponentHash() {
        return getArguments().getInt("component_hash");
    }

    protected FbDataSource getDataSource() {
        return FbDataSource.getInstance();
    }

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

    private void tryToApplyTheme(boolean firstCreate) {
        if (isThemeEnable()) {
            applyFragmentTheme(firstCreate);
        }
    }

    /**
     * On a theme update, ThemeUtils first walks the whole dialog and then applyTheme runs. On
     * first creation only applyTheme runs.
     */
    private void applyFragmentTheme(boolean firstCreate) {
        if (!firstCreate) {
            ThemeUtils.applyThemeRecursively(getFbActivity(), getDialog());
        }
        applyTheme();
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeUtils.isThemeEnable(getFbActivity());
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public void applyTheme() {
    }

    protected FbDialogFragmentDelegate onCreateDelegate() {
        return new FbDialogFragmentDelegate(this);
    }
}
