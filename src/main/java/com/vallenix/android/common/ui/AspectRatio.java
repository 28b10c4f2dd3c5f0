package com.vallenix.android.common.ui;

import android.view.View;

/**
 * A fixed width to height ratio, e.g. 1600 * 1200. The width a view measured is kept and the
 * height follows from it.
 */
public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the view's measured width; returns exact specs, width at index 0 and height at index 1.
     */
    public int[] makeMeasureSpec(View view) {
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = measuredWidth * height / width;
        return new int[] {
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
        };
    }
}
