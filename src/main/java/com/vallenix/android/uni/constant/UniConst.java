/*
 * Groups app constants: a QR version number, two rank-type codes (0 and 1) for talent-student
 * rankings, and the string keys for the wrong, collect, note and giant browse categories.
 */
package com.vallenix.android.uni.constant;

public class UniConst {
    public static final int QR_VERSION = 2;

    public static final class TalentStudentConst {
        public static final int QUESTION_COUNT_RANK = 0;
        public static final int CORRECT_RATIO_RANK = 1;
    }

    public static class BrowseConst {
        public static final String WRONG_TYPE = "wrong";
        public static final String COLLECT_TYPE = "collect";
        public static final String NOTE_TYPE = "note";
        public static final String GIANT_TYPE = "giant";
    }
}
