package com.vallenix.android.uni.data.chuzhong;

import com.vallenix.android.common.data.BaseData;

/**
 * The keypoint tree (textbook edition) chosen for one course, with the image shown for it.
 */
public class ChuzhongKeypointTreeInfo extends BaseData {
    private int id;
    private int courseId;
    private String name;
    private String imageId;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }
}
