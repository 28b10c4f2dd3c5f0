/*
 * Explains quick exercise once. Pressing start marks the guide as read, opens a quick exercise of
 * the current course, and closes the guide so going back from the exercise skips it.
 */
package com.vallenix.android.uni.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Explains quick exercise once; "got it" marks the guide as read and starts a quick exercise of the
 * course.
 */
public class QuickExerciseGuideActivity extends BaseCourseActivity {
    @ViewId(R.id.btn_start)
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonLogic().setQuickExerciseGuideIKnow();
                ActivityUtils.toQuickQuestion(getActivity(), getCourseId());
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_exercise_guide;
    }
}
