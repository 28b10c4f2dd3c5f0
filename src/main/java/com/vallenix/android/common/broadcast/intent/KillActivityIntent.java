/*
 * Broadcast asking activities to finish. It carries the target activity's simple class name, or
 * ALL, under the ACTIVITY extra, and FbActivity.onBroadcast compares that name with its own simple
 * class name.
 */
package com.vallenix.android.common.broadcast.intent;

import android.content.Intent;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;
import com.vallenix.android.common.constant.FbBroadcastConst;

public class KillActivityIntent extends BroadcastIntent {
    /**
     * Name value that makes every receiving FbActivity except the current one finish.
     */
    public static final String ALL = "all";

    public KillActivityIntent(Intent intent) {
        super(intent);
    }

    public KillActivityIntent(String activityName) {
        super(FbBroadcastConst.KILL_ACTIVITY);
        getWrappedIntent().putExtra(FbArgumentConst.ACTIVITY, activityName);
    }

    /**
     * Uses the simple name, so activity classes that share a simple name in different packages are
     * all targeted.
     */
    public KillActivityIntent(Class<? extends FbActivity> activity) {
        this(activity.getSimpleName());
    }

    public String getActivityName() {
        return getWrappedIntent().getStringExtra(FbArgumentConst.ACTIVITY);
    }

}
