package com.vallenix.android.uni.util;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.truman.util.DeviceUtils;

public class UniUtils {

    /**
     * Same encoding as truman's DeviceUtils.
     */
    public static String encodeDeviceId(String deviceId) {
        return DeviceUtils.encodeDeviceId(deviceId);
    }

    /**
     * The report tip naming the quiz and the course whose range the report covers; "" without a
     * course.
     */
    public static String formatReportQuizTip(BaseActivity activity, Quiz quiz, CourseWithConfig course) {
        if (course == null) {
            return "";
        }
        return activity.getString(R.string.report_quiz_tip, quiz.getName(), course.getName());
    }
}
