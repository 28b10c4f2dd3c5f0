/*
 * Click handler that asks the hosting Activity to run its back-button behaviour, and does nothing
 * if the context has been collected or is not an Activity.
 */
package com.vallenix.android.common.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 返回到上一级页面的OnClickListener。
 */
public class OnBackClickListener implements View.OnClickListener {

    /**
     * Held weakly so the listener does not keep the context reachable.
     */
    WeakReference<Context> contextRef;

    public OnBackClickListener(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onClick(View v) {
        Context context = contextRef.get();
        if (context != null && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
