/*
 * Explains the politics-hot sprint once. Pressing start marks the guide as read in the common
 * logic, then opens the question screen with a sprint exercise form built from the intent's type
 * and sprint id. The guide then closes itself, so going back from the exercise skips it.
 */
package com.vallenix.android.uni.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Explains the politics-hot sprint once; "got it" marks the guide as read and starts the sprint's
 * exercise ("type" and "sprint_id"), as the practice menu does.
 */
public class PoliticsHotGuideActivity extends BaseCourseActivity {
    @ViewId(R.id.btn_start)
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0 when absent and are read once here, as finals for the click
        // listener.
        final int type = getIntent().getIntExtra("type", 0);
        final int sprintId = getIntent().getIntExtra("sprint_id", 0);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonLogic().setPoliticsHotGuideIKnow();
                ActivityUtils.toQuestion(getActivity(), getCourseId(),
                        CreateExerciseApi.CreateExerciseForm.genSprintForm(type, sprintId));
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_politics_hot_guide;
    }
}
