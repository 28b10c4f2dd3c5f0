/*
 * Holds distinct int codes, 1 through 17, each naming one kind of request such as paying,
 * installing, taking or picking a photo, or editing a note, so the code that starts a request and
 * the code that handles its answer can match on one shared value.
 */
package com.vallenix.android.uni.constant;

/**
 * A new code needs a value not already used here, or two requests can no longer be told apart.
 */
public class RequestConst {
    public static final int PAY_PRODUCT = 1;
    public static final int INSTALL_APK = 2;
    public static final int REGISTER = 3;
    public static final int SELECT_QUIZ = 4;
    public static final int SELECT_SCHOOL = 5;
    public static final int SELECT_COURSE_SET = 6;
    public static final int EDIT_NICK = 7;
    public static final int SELECT_RANGE = 8;
    public static final int TAKE_PHOTO = 9;
    public static final int SELECT_PHOTO = 10;
    public static final int VIEW_IMAGE_GALLERY = 11;
    public static final int EDIT_NOTE = 12;
    public static final int SET_PASSWORD = 13;
    public static final int VIEW_MESSAGES = 14;
    public static final int LIFE_TIME = 15;
    public static final int SELECT_COURSE_KEYPOINT_TREE = 16;
    public static final int COMMENT_SEND = 17;
}
