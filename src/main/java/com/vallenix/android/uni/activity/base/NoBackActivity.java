/*
 * Base activity that blocks the back button unless the soft keyboard is open or a subclass
 * overrides noBack to return false. Keyboard visibility is inferred from a global-layout listener
 * on the content view, and onKeyboardShowOrHide is called only when that state flips.
 */
package com.vallenix.android.uni.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.vallenix.android.common.annotation.ViewId;

public abstract class NoBackActivity extends BaseActivity {
    @ViewId(android.R.id.content)
    private View rootView;
    private boolean isKeyboardShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNoBack();
    }

    private void initNoBack() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is shown
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // The 200 threshold is scaled by the screen density before comparing against
                // pixels.
                boolean newKeyboardShown = heightDiff > 200 * getResources().getDisplayMetrics().density;
                // The hook runs only on a change of state, not on every layout pass. At density
                // 2.0 the threshold is 400 px, so a 500 px height difference counts as shown.
                if (isKeyboardShown != newKeyboardShown) {
                    isKeyboardShown = newKeyboardShown;
                    onKeyboardShowOrHide();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is always allowed while the keyboard is shown, so the press can dismiss it.
        if (isKeyboardShown || !noBack()) {
            super.onBackPressed();
        }
    }

    protected boolean isKeyboardShown() {
        return isKeyboardShown;
    }

    protected void onKeyboardShowOrHide() {
    }

    protected boolean noBack() {
        return true;
    }
}
