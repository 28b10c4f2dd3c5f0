/*
 * Discrete progress bar for home capacity that only sets its own drawables for filled and empty
 * items; everything else is inherited from DiscreteProgressBar.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.vallenix.android.common.ui.DiscreteProgressBar;
import com.vallenix.android.uni.R;

public class HomeCapacityProgress extends DiscreteProgressBar {

    public HomeCapacityProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeCapacityProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeCapacityProgress(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // Base init runs first, then the filled and empty item drawables are set.
        super.init(context, inflater, attrs);
        setDrawableId(R.drawable.home_capacity_progress_item);
        setEmptyDrawableId(R.drawable.home_capacity_progress_item_empty);
    }
}
