/*
 * Landscape version of the mic fragment that hides the mic count view once the views are inflated.
 */
package com.vallenix.truman.fragment;

import android.view.View;

/**
 * 横屏麦序
 */
public class MicFragmentLand extends MicFragment {

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        micCountView.setVisibility(View.GONE);
    }

    @Override
    protected void renderMicQueueArea(){
        super.renderMicQueueArea();
    }
}
