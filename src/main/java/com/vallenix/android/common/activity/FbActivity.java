/*
 * Base activity that forwards each lifecycle callback, options-menu selection, back press and
 * saved-state call to a delegate built by the subclass. It also tracks paused and stopped flags,
 * reports page views to the statistics singleton and marks itself as the current activity on
 * resume. Subclasses supply the layout id, the delegate and whether theming applies. onCreate
 * inflates the layout, sets the window background and applies the theme, and only then creates the
 * delegate, so mContextDelegate stays null until that point. The activity reacts to kill-activity
 * and theme-update broadcasts; a theme change that arrives while paused waits until the next
 * onResume.
 */
package com.vallenix.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.R;
import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.KillActivityIntent;
import com.vallenix.android.common.constant.FbBroadcastConst;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.delegate.context.FbActivityDelegate;
import com.vallenix.android.common.delegate.context.IDelegatable;
import com.vallenix.android.common.logic.FbCommonLogic;
import com.vallenix.android.common.network.http.RequestManager;
import com.vallenix.android.common.singleton.FbSingletonFactory;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.L;

import java.util.LinkedList;
import java.util.List;

public abstract class FbActivity extends SherlockFragmentActivity implements IDelegatable, IThemable, BroadcastConfig.BroadcastCallback {
    /**
     * Holds the HTTP requests tied to this activity; cancelRequests cancels all of them through
     * this manager.
     */
    protected RequestManager requestManager = new RequestManager();
    /**
     * Null until onCreate assigns it; every later lifecycle method dereferences it without a null
     * check.
     */
    protected FbActivityDelegate<?> mContextDelegate;
    /**
     * Set false in onResume and true in onPause; tryToApplyTheme reads it to decide whether a
     * theme change is applied now or deferred.
     */
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * Created lazily on the first registration; onBackPressed uses it as a stack, newest callback
     * first.
     */
    private List<OnBackPressedCallback> onBackPressedCallbackList;
    /**
     * Set when a theme update arrives while paused, and cleared by applyThemeIfNeeded once the
     * theme has been applied on resume.
     */
    private boolean needApplyTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass returning 0 gets no layout inflated here, and so no injection from
        // setContentView.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        if (getWindowBgResId() != 0) {
            getWindow().setBackgroundDrawableResource(getWindowBgResId());
        }
        // paused is still false on first creation, so with theming enabled the theme is applied at
        // once; passing true skips the recursive walk over the view tree.
        tryToApplyTheme(true);
        // The delegate is created after the layout and theme are in place, so its onCreate runs
        // with the views already inflated.
        mContextDelegate = onCreateActivityDelegate();
        mContextDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        mContextDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as current; onBroadcast uses that to exempt the current activity
        // from kill broadcasts.
        FbRuntime.getInstance().setCurrentActivity(this);
        mContextDelegate.onResume();
        paused = false;
        FbSingletonFactory.getInstance().getStatistics().startPageView(this);
        // Runs after paused is cleared and applies any theme update that was deferred while
        // paused.
        applyThemeIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContextDelegate.onPause();
        paused = true;
        // Closes the page view that onResume opened with startPageView.
        FbSingletonFactory.getInstance().getStatistics().finishPageView(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        mContextDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContextDelegate.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mContextDelegate.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate gets the first chance; the framework handling runs only when the delegate
        // returns false.
        if (!mContextDelegate.onOptionsItemSelected(item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Callbacks are popped newest-first and each one is removed before it runs, so a callback
        // fires at most once. The loop stops at the first callback that returns true. Example:
        // register A, then B; on the first back press B runs, and if B returns false, A is also
        // removed and run during the same press.
        if (onBackPressedCallbackList != null) {
            while (onBackPressedCallbackList.size() > 0) {
                OnBackPressedCallback callback = onBackPressedCallbackList.get(
                        onBackPressedCallbackList.size() - 1);
                onBackPressedCallbackList.remove(callback);
                if (callback.onBackPressed()) {
                    return;
                }
            }
        }
        // Reached only when no callback consumed the press. The default back behaviour runs unless
        // the delegate handles it, and any exception it throws is logged instead of propagated.
        if (!mContextDelegate.onBackPressed()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                L.e(this, "super.onBackPressed failed", e);
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void cancelRequests() {
        L.d(this, "cancelContextHttpRequests: " + getClass().getSimpleName());
        requestManager.cancelAll();
    }

    protected FbApplication getApp() {
        return FbApplication.getInstance();
    }

    protected FbDataSource getDataSource() {
        return FbDataSource.getInstance();
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes this activity to the two actions that onBroadcast handles.
        return new BroadcastConfig().addConfig(FbBroadcastConst.KILL_ACTIVITY, this)
                .addConfig(FbBroadcastConst.UPDATE_THEME, this);
    }

    public FbActivityDelegate<?> getContextDelegate() {
        return mContextDelegate;
    }

    /**
     * Callbacks are appended at the tail; duplicates are kept, and each copy is popped separately.
     */
    public void registerOnBackPressedCallback(OnBackPressedCallback callback) {
        if (onBackPressedCallbackList == null) {
            onBackPressedCallbackList = new LinkedList<OnBackPressedCallback>();
        }
        onBackPressedCallbackList.add(callback);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // The current activity set in onResume never finishes itself from this broadcast; for it
        // the else branch tests UPDATE_THEME, which fails, so nothing happens. Other activities
        // finish when the name is ALL or equals their simple class name. For example, new
        // KillActivityIntent(FooActivity.class) finishes every open FooActivity except a current
        // one.
        if (intent.getAction().equals(FbBroadcastConst.KILL_ACTIVITY)
                && this != FbRuntime.getInstance().getCurrentActivity()) {
            KillActivityIntent broadcast = new KillActivityIntent(intent);
            String activityName = broadcast.getActivityName();

            if (activityName.equals(KillActivityIntent.ALL)
                    || activityName.equals(getClass().getSimpleName())) {
                L.i(this, "finish : " + getClass().getSimpleName());
                finish();
                return;
            }
        } else if (intent.getAction().equals(FbBroadcastConst.UPDATE_THEME)) {
            // Passes false so an already-built view tree is re-themed recursively; if the activity
            // is paused, the change is deferred.
            tryToApplyTheme(false);
        }
    }

    public void onSaveFragmentState(Fragment fragment, Bundle bundle) {
    }

    public void onRestoreFragmentState(Fragment fragment, Bundle bundle) {
    }

    protected FbCommonLogic getCommonLogic() {
        return FbSingletonFactory.getInstance().getCommonLogic();
    }

    public interface OnBackPressedCallback {
        boolean onBackPressed();
    }

    protected abstract FbActivityDelegate<?> onCreateActivityDelegate();

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // 以下是主题相关
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    protected int getWindowBgResId() {
        // This is the default window background colour; returning 0 leaves the window background
        // untouched in both onCreate and applyActivityTheme.
        return R.color.bg_window;
    }

    /**
     * Does nothing when the subclass disables theming. Otherwise it applies the theme now or,
     * while paused, sets needApplyTheme for onResume.
     */
    private void tryToApplyTheme(boolean firstCreate) {
        if (isThemeEnable()) {
            if (isPaused()) {
                needApplyTheme = true;
            } else {
                applyActivityTheme(firstCreate);
            }
        }
    }

    private void applyThemeIfNeeded() {
        if (needApplyTheme) {
            applyActivityTheme(false);
            needApplyTheme = false;
        }
    }

    /**
     * Runs the subclass hook applyTheme, then resets the window background to the colour
     * ThemeUtils maps for the current theme. On later updates it also walks the whole decor view
     * so that existing views pick up the theme.
     */
    public void applyActivityTheme(boolean firstCreate) {
        applyTheme();
        if (getWindowBgResId() != 0) {
            getWindow().setBackgroundDrawableResource(
                    ThemeUtils.processColorResId(this, getWindowBgResId()));
        }
        if (!firstCreate) {
            ThemeUtils.applyThemeRecursively(getWindow().getDecorView());
        }
    }

    @Override
    public void applyTheme() {
        // empty
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Injection runs right after inflation, so anything it looks up in the view tree already
        // exists.
        Injector.inject(this, this);
    }

    private ThemePlugin.THEME getCurrentTheme() {
        return getThemePlugin().getCurrentTheme();
    }

    protected abstract int getLayoutId();

    @Override
    public abstract boolean isThemeEnable();

}
