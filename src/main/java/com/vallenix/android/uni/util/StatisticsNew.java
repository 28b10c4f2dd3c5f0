package com.vallenix.android.uni.util;

/**
 * Names for the umeng events of the question screens.
 */
public class StatisticsNew {

    /**
     * Prefix of an event name for the screen's "from" extra: 2 keypoint practice from home, 5
     * group test, 10 mock exam; anything else, -1 included, is a plain exercise.
     */
    public static String getQuestionFromPrefix(int from) {
        switch (from) {
            case 2:
                return "keypoint";
            case 5:
                return "group_test";
            case 10:
                return "mkds";
            default:
                return "exercise";
        }
    }
}
