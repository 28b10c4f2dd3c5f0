package com.vallenix.android.uni.ui.home;

import android.content.Context;

import com.vallenix.android.uni.R;

/**
 * Side menu of the home screen for a course set with one course.
 */
public class SingleCourseHomeSlidingView extends HomeSlidingView {

    public SingleCourseHomeSlidingView(Context context, SlidingViewDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_single_course_home_sliding;
    }
}
