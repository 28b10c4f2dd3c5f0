package com.vallenix.android.uni.delegate.context;

import com.vallenix.android.common.delegate.context.FbActivityDelegate;
import com.vallenix.android.uni.activity.base.BaseActivity;

/**
 * Context delegate of the app's screens; the framework delegate bound to a BaseActivity.
 */
public class BaseActivityDelegate extends FbActivityDelegate<BaseActivity> {

    public BaseActivityDelegate(BaseActivity activity) {
        super(activity);
    }
}
