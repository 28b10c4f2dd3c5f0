/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker), which is
 * not served. Plain stand-in with only the members the app calls; it sends nothing anywhere and
 * records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /**
     * A hit built by MapBuilder; the stand-in drops it.
     */
    public void send(Map<String, String> params) {
    }
}
