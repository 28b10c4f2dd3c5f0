package com.vallenix.android.uni.data.gaozhong;

import com.vallenix.android.common.data.BaseData;

/**
 * The keypoint tree (textbook edition) chosen for one course.
 */
public class KeypointTreeInfo extends BaseData {
    private int id;
    private int courseId;
    private String name;

    public KeypointTreeInfo() {
    }

    /**
     * A course with no tree chosen yet (id 0).
     */
    public KeypointTreeInfo(int courseId) {
        this.courseId = courseId;
    }

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }
}
