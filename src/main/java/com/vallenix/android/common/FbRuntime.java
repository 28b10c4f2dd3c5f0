package com.vallenix.android.common;

import android.os.Handler;
import android.os.Looper;

import com.vallenix.android.common.activity.FbActivity;

/**
 * Live state of the running app: the activity resumed last and a handler on the main thread. The
 * app's subclass assigns {@code me} when the app starts and supplies the login state and the
 * client update.
 */
public abstract class FbRuntime {
    protected static FbRuntime me;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FbActivity currentActivity;

    public static FbRuntime getInstance() {
        return me;
    }

    /**
     * The activity resumed last; it stays current while paused.
     */
    public FbActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FbActivity activity) {
        currentActivity = activity;
    }

    /**
     * True while the current activity is resumed, i.e. the app is in front.
     */
    public boolean isCurrentlyForeground() {
        return currentActivity != null && !currentActivity.isPaused();
    }

    /**
     * Runs the runnable on the main thread.
     */
    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public abstract boolean isUserLogin();

    /**
     * Identifies the logged-in user, e.g. in statistics.
     */
    public abstract String getLoginUserIdentity();

    /**
     * Starts updating the client to the latest version.
     */
    public abstract void updateClient();

    /**
     * Starts the update that the server requires, from the given url.
     */
    public abstract void forceUpdateClient(String url);
}
