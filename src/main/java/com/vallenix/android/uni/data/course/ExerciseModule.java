package com.vallenix.android.uni.data.course;

import com.vallenix.android.common.data.BaseData;

/**
 * A practice module a course offers; type is one of "smart", "instant", "giant" and "sprint"
 * (see CourseConfig.buildConfig).
 */
public class ExerciseModule extends BaseData {
    private String type;

    public String getType() {
        return type;
    }
}
