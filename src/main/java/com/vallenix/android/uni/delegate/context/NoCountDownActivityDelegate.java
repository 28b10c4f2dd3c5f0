package com.vallenix.android.uni.delegate.context;

import com.vallenix.android.uni.activity.base.BaseActivity;

/**
 * Delegate of the screens that must not show the exam countdown (the alarm pages shown over the
 * lock screen).
 */
public class NoCountDownActivityDelegate extends BaseActivityDelegate {

    public NoCountDownActivityDelegate(BaseActivity activity) {
        super(activity);
    }
}
