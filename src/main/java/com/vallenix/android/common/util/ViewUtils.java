/*
 * Sets a view's opacity. setAlphaDisabled uses 0.5 and setAlphaEnabled uses 1.
 */
package com.vallenix.android.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        // Before Honeycomb, a zero-length AlphaAnimation with fillAfter keeps the alpha in place
        // once the animation ends.
        if (SdkUtils.isSystemVersionOlderThanHoneyComb()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.setAlpha(alpha);
        }
    }
    
    public static void setAlphaDisabled(View view) {
        setAlpha(view, 0.5f);
    }
    
    public static void setAlphaEnabled(View view) {
        setAlpha(view, 1f);
    }
}
