package com.vallenix.android.uni.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Explains template (group) practice once; "got it" marks the guide as read and starts a template
 * exercise of the course, as the practice menu does.
 */
public class TemplatePracticeGuideActivity extends BaseCourseActivity {
    @ViewId(R.id.btn_start)
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonLogic().setTemplatePracticeGuideIKnow();
                ActivityUtils.toQuestion(getActivity(), getCourseId(),
                        CreateExerciseApi.CreateExerciseApiTemplate.newForm(), 5);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_practice_guide;
    }
}
