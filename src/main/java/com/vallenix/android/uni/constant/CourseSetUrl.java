package com.vallenix.android.uni.constant;

import com.vallenix.android.uni.AppConfig;

/**
 * Urls of the app's course set: {root}/android/{course set prefix}/...
 */
public class CourseSetUrl {
    private static String courseSetPrefix;

    private static String getPrefix() {
        if (courseSetPrefix == null) {
            courseSetPrefix = AppConfig.getInstance().getCourseSet().getPrefix();
        }
        return ApeUrl.getPrefix() + "/" + courseSetPrefix;
    }

    /**
     * Forgets the course set prefix, so the next url takes it from the config then loaded.
     */
    public static void resetPrefix() {
        courseSetPrefix = null;
    }

    public static String courseSetListUrl() {
        return getPrefix() + "/course-sets";
    }

    public static String getCourseSetUserUrl(int userId) {
        return getPrefix() + "/users/" + userId;
    }

    public static String getCacheVersionsUrl() {
        return getPrefix() + "/cache-versions";
    }

    public static String CourseSwitchUrl(int courseId, boolean isHidden) {
        return getPrefix() + "/courses/" + courseId + "/switch?hidden=" + isHidden;
    }

    public static String courseSetSwitchUrl() {
        return getPrefix() + "/switches";
    }

    public static String mergeMessageUrl() {
        return getPrefix() + "/messages/merged";
    }

    public static String bannerUrl(int width, int height) {
        return getPrefix() + "/banners?width=" + width + "&height=" + height;
    }

    public static String launcherAdUrl(int width, int height) {
        return getPrefix() + "/ads/launcher?width=" + width + "&height=" + height;
    }

    public static String mkdsCurrentUrl() {
        return getPrefix() + "/mkds/current";
    }

    public static String mkdsHistoryUrl() {
        return getPrefix() + "/mkds/history";
    }

    public static String mkdsInfo(int mkdsId) {
        return getPrefix() + "/mkds/" + mkdsId;
    }

    /**
     * The rank pages, by questions done (tiba) and by correct ratio (xueba).
     */
    public static String getTibaUrl() {
        return getPrefix() + "/ranks/tiba";
    }

    public static String getXuebaUrl() {
        return getPrefix() + "/ranks/xueba";
    }

    /**
     * applyUrl is the path the server gives with a lottery card, e.g. "/lottery/apply?token=t".
     */
    public static String lotteryApplyUrl(String applyUrl) {
        return getPrefix() + applyUrl;
    }

    /**
     * The page offering the app for download.
     */
    public static String downloadPageUrl() {
        return getPrefix() + "/download";
    }

    /**
     * The latest package, for an update the server requires.
     */
    public static String forceUpdateUrl() {
        return getPrefix() + "/download/apk";
    }

    public static String quizRangeUrl() {
        return getPrefix() + "/quiz-range";
    }

    public static String userQuizUrl() {
        return getPrefix() + "/users/quiz";
    }

    /**
     * The quizzes (target exams) of the course set, for QuizSelectActivity.
     */
    public static String quizzesUrl() {
        return getPrefix() + "/quizzes";
    }

    /**
     * The schools of the course set's phase, searched by keyword, for SchoolSelectActivity.
     */
    public static String schoolsUrl() {
        return getPrefix() + "/schools";
    }

    /**
     * Listed with GET, deleted with DELETE.
     */
    public static String userMessagesUrl() {
        return getPrefix() + "/messages";
    }

    /**
     * One message of the course set with this prefix, which need not be the app's.
     */
    public static String getMessageUrl(String coursePrefix, int messageId) {
        return ApeUrl.getPrefix() + "/" + coursePrefix + "/messages/" + messageId;
    }

    /**
     * Read with GET, set with POST.
     */
    public static String keypointTreesUrl() {
        return getPrefix() + "/keypoint-trees";
    }

    public static String optionalKeypointCountUrl() {
        return getPrefix() + "/keypoints/optional/count";
    }

    public static String exercisesExistUrl() {
        return getPrefix() + "/exercises/exist";
    }

    public static String clearDataUrl() {
        return getPrefix() + "/users/data/clear";
    }

    public static String productsUrl() {
        return getPrefix() + "/products";
    }

    public static String alipayOrderUrl() {
        return getPrefix() + "/orders/alipay";
    }
}
