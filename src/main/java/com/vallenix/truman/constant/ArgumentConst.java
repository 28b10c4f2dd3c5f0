/*
 * Names the string keys used to pass arguments such as account, password, episode and lecture
 * details between components. Extends the shared argument keys.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbArgumentConst;

/**
 * A sender and a receiver must both use the same constant, because lookups match the exact string.
 */
public class ArgumentConst implements FbArgumentConst {
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String FOCUS_PASSWORD = "focus_password";
    public static final String EPISODE_ID = "episode_id";
    public static final String ANIM_UP_DOWN = "anim_up_down";
    public static final String MESSAGE = "message";
    public static final String LECTURE = "lecture";
    public static final String LECTURE_NAME = "lecture_name";
    public static final String LECTURE_ID = "lecture_id";
    public static final String LECTURE_PLAY_STATUS = "lecture_play_status";
}
