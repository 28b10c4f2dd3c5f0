package com.vallenix.android.uni.activity.chuzhong;

import com.vallenix.android.uni.activity.gaozhong.CourseKeypointTreeSelectActivity;

/**
 * The chuzhong keypoint tree selection; it takes the same extras and gives the same result as the
 * gaozhong one.
 */
public class ChuZhongCourseKeypointTreeSelectActivity extends CourseKeypointTreeSelectActivity {
}
