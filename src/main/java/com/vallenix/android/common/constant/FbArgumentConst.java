/*
 * Shared string keys for intent extras and bundle arguments, so the sender and the receiver of a
 * value look it up under the same name.
 */
package com.vallenix.android.common.constant;

/**
 * Only the string values matter at runtime, so changing one means every writer and reader of that
 * extra must change together. The values mix snake_case, camelCase and one dotted form, so copy
 * each exactly rather than deriving it from the field name.
 */
public interface FbArgumentConst {
    /** Activity名称(通常是简称) */
    public static final String ACTIVITY = "activity";

    /** App信息 */
    public static final String APP = "app";

    /** 一些复杂的参数 */
    public static final String ARGS = "args";

    /** 数组下标 */
    public static final String ARRAY_INDEX = "arrayIndex";

    public static final String BAR_TITLE = "bar_title";

    /**
     * BaseDialogIntent stores the owning component's hashCode under this key and reads it back
     * with a default of 0.
     */
    public static final String COMPONENT_HASH = "component_hash";

    /** Cookie */
    public static final String COOKIE = "cookie";

    /** Course */
    public static final String COURSE = "course";

    /**
     * Its value is snake_case, unlike EXERCISE_ID and QUESTION_ID, whose values are camelCase;
     * receivers must look up the exact string.
     */
    public static final String COURSE_ID = "course_id";

    /** Course Index */
    public static final String COURSE_INDEX = "course_index";

    /** 描述 */
    public static final String DESC = "desc";

    /** Exercise */
    public static final String EXERCISE = "exercise";

    /** 练习Id */
    public static final String EXERCISE_ID = "exerciseId";

    /** 问题类型 */
    public static final String EXERCISE_QUESTION_TYPE = "exerciseQuestionType";

    /** 练习成绩报告 */
    public static final String EXERCISE_REPORT = "exerciseReport";

    /** Id和Name配合使用 */
    public static final String ID_NAME = "idName";

    /**
     * The IMAGE_ keys that follow all use lower snake_case values; read each one with the same
     * constant that was used to write it.
     */
    public static final String IMAGE_COMPRESSED_URL = "image_compressed_url";

    public static final String IMAGE_GALLERY_DATA = "image_gallery_data";

    public static final String IMAGE_GALLERY_ITEM = "image_gallery_item";

    public static final String IMAGE_ID = "image_id";

    public static final String IMAGE_URL = "image_url";

    /** Keypoint */
    public static final String KEYPOINT = "keypoint";

    /** Keypoint Id */
    public static final String KEYPOINT_ID = "keypoint_id";

    /** Message */
    public static final String MESSAGE = "message";

    /** Message Count */
    public static final String MESSAGE_COUNT = "message_count";

    /** 模式 */
    public static final String MODE = "mode";

    /** 名称 */
    public static final String NAME = "name";

    /** 是否需要更新 */
    public static final String NEED_UPDATE = "need_update";

    /** 笔记 */
    public static final String NOTE = "note";

    /** 是否在笔记后面添加 */
    public static final String NOTE_APPEND = "note_append";

    /** Notify Message */
    public static final String NOTIFY_MESSAGE = "notify.message";

    /** Phone Number */
    public static final String PHONE_NUMBER = "phone_number";

    /** 位置参数 */
    public static final String POSITION_X = "position_x";

    /** Product */
    public static final String PRODUCT = "product";

    /** QRText */
    public static final String QRTEXT = "qrtext";

    /** 数量 */
    public static final String QUANTITY = "quantity";

    /** 当前问题个数 */
    public static final String QUESTION_COUNT = "questionCount";

    /** 问题Id */
    public static final String QUESTION_ID = "questionId";

    /** 当前问题在练习中的位置 */
    public static final String QUESTION_INDEX = "questionIndex";

    /** Quiz */
    public static final String QUIZ = "quiz";

    public static final String REFERENCE = "reference";

    /** SCHOOL */
    public static final String SCHOOL = "school";

    /** 搜索Keyword */
    public static final String SEARCH_KEYWORD = "search_keyword";

    /** 搜索结果 */
    public static final String SEARCH_RESULT = "search_result";

    /** Sprint */
    public static final String SPRINT = "sprint";

    /** 当前状态 */
    public static final String STATE = "state";

    /** Ticker */
    public static final String TICKER = "ticker";

    /** Title */
    public static final String TITLE = "title";

    /** 类型 */
    public static final String TYPE = "type";

    /** URI字符串 */
    public static final String URI = "uri";

    /** URL字符串 */
    public static final String URL = "url";

    /** 用户消息 */
    public static final String USER_MESSAGE = "user_message";

    /** 验证码 */
    public static final String VERIFICATION_CODE = "verification_code";

    /**
     * 短信验证码参数
     */
    public static final String SMS_CONTENT = "sms_content";
    /**
     * Pairs with SMS_CONTENT above under the same SMS verification-code heading.
     */
    public static final String SMS_REG_NUM = "sms_reg_num";
}
