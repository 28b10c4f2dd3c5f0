/*
 * Reads the "course_id" intent extra once in onCreate and exposes it to course screens; it is 0
 * when the extra is absent.
 */
package com.vallenix.android.uni.activity.base;

import android.os.Bundle;

public abstract class BaseCourseActivity extends BaseActivity {
    private int courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getIntExtra("course_id", 0);
    }

    public int getCourseId() {
        return courseId;
    }
}
