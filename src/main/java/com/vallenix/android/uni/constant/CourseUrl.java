/*
 * Builds the server url strings for one course's resources by plain string concatenation. Most
 * methods go through getPrefix(courseId), which appends "/courses/{courseId}" to
 * ApeUrl.getPrefix(). The three methods whose first argument is a course set string skip that step
 * and put the string right after ApeUrl.getPrefix(). All methods are static and keep no state, so
 * they can be called in any order. Where two operations share one url, the HTTP method the caller
 * sends decides what happens.
 */
package com.vallenix.android.uni.constant;

/**
 * Urls of one course: {root}/android/courses/{courseId}/...; the mock exam urls that take a course
 * set prefix instead use {root}/android/{course set prefix}/...
 */
public class CourseUrl {

    /**
     * Every course-scoped url starts here; for example, courseId 3 gives ApeUrl.getPrefix() +
     * "/courses/3". The int is written in decimal with no check, so 0 or a negative id still
     * yields a url.
     */
    private static String getPrefix(int courseId) {
        return ApeUrl.getPrefix() + "/courses/" + courseId;
    }

    public static String getUserUrl(int courseId, int userId) {
        return getPrefix(courseId) + "/users/" + userId;
    }

    public static String getExerciseReportUrl(int courseId, int exerciseId) {
        return getPrefix(courseId) + "/exercises/" + exerciseId + "/report";
    }

    public static String getExerciseQuestionTypeUrl(int courseId, int exerciseId) {
        return getPrefix(courseId) + "/exercises/" + exerciseId + "/question-types";
    }

    public static String getHistoryUrl(int courseId, int categoryId) {
        return getPrefix(courseId) + "/categories/" + categoryId + "/history";
    }

    /**
     * A page of the user's exercises of one kind ("history", "error", "collect", "note" or
     * "paper") under a category; category 0 is the whole course.
     */
    public static String listExerciseUrl(int courseId, int categoryId, String kind) {
        // kind is appended as given, with no escaping, so it must be one of the path words above;
        // (3, 0, "error") ends in "/courses/3/categories/0/exercises/error".
        return getPrefix(courseId) + "/categories/" + categoryId + "/exercises/" + kind;
    }

    /**
     * A page of the paper exercises of one label.
     */
    public static String listLabelPaperUrl(int courseId, int labelId) {
        return getPrefix(courseId) + "/labels/" + labelId + "/exercises/paper";
    }

    /**
     * A page of the paper exercises of one sprint.
     */
    public static String listSprintPaperUrl(int courseId, int sprintId) {
        return getPrefix(courseId) + "/sprints/" + sprintId + "/exercises/paper";
    }

    public static String getKeypointDetailUrl(int courseId, int keypointId) {
        return getPrefix(courseId) + "/keypoints/" + keypointId;
    }

    public static String getTagUrl(int courseId, int tagId) {
        return getPrefix(courseId) + "/tags/" + tagId;
    }

    public static String listSolutionUrl(int courseId) {
        return getPrefix(courseId) + "/solutions";
    }

    public static String listUserAnswer(int courseId) {
        return getPrefix(courseId) + "/user-answers";
    }

    public static String listGiantQuestionIdUrl(int courseId) {
        return getPrefix(courseId) + "/giants/question-ids";
    }

    public static String deleteErrorQuestionUrl(int courseId, int questionId) {
        return getPrefix(courseId) + "/errors/" + questionId;
    }

    /**
     * Listed with GET, added with POST.
     */
    public static String listNoteQuestionIdUrl(int courseId) {
        return getPrefix(courseId) + "/notes";
    }

    public static String addNoteUrl(int courseId) {
        // This builds exactly the same string as listNoteQuestionIdUrl; only the HTTP method the
        // caller uses tells the two calls apart.
        return getPrefix(courseId) + "/notes";
    }

    /**
     * Changed with PUT, deleted with DELETE.
     */
    public static String editNoteUrl(int courseId, int noteId) {
        return getPrefix(courseId) + "/notes/" + noteId;
    }

    public static String deleteNoteUrl(int courseId, int noteId) {
        // This builds the same string as editNoteUrl, so the caller's HTTP method decides whether
        // the note is changed or deleted.
        return getPrefix(courseId) + "/notes/" + noteId;
    }

    public static String syncNoteUrl(int courseId) {
        return getPrefix(courseId) + "/notes/sync";
    }

    /**
     * The collected questions among the ones asked for.
     */
    public static String listCollectUrl(int courseId) {
        return getPrefix(courseId) + "/collects";
    }

    /**
     * Collected with POST, uncollected with DELETE.
     */
    public static String collectUrl(int courseId, int questionId) {
        return getPrefix(courseId) + "/collects/" + questionId;
    }

    /**
     * The image of a shared user report.
     */
    public static String getShareReportImageUrl(int courseId, String sharedId) {
        // sharedId is spliced in unescaped, so it must already be text that is safe in a path.
        return getPrefix(courseId) + "/reports/shares/" + sharedId + "/image";
    }

    public static String mkdsExercise(int courseId, int mkdsId) {
        return getPrefix(courseId) + "/mkds/" + mkdsId + "/exercise";
    }

    /**
     * The course set string takes the place of "/courses/{id}" right after ApeUrl.getPrefix(); a
     * set "s" with mkdsId 5 ends in "/s/mkds/5/exercise".
     */
    public static String mkdsExercise(String courseSet, int mkdsId) {
        return ApeUrl.getPrefix() + "/" + courseSet + "/mkds/" + mkdsId + "/exercise";
    }

    public static String mkdsEnrollUrl(String courseSet, int mkdsId) {
        return ApeUrl.getPrefix() + "/" + courseSet + "/mkds/" + mkdsId + "/enroll";
    }

    public static String mkdsReport(int courseId, int mkdsId) {
        return getPrefix(courseId) + "/mkds/" + mkdsId + "/report";
    }

    public static String getHomeMenuUrl(int courseId) {
        return getPrefix(courseId) + "/home-menu";
    }

    public static String listCategoriesUrl(int courseId) {
        return getPrefix(courseId) + "/categories";
    }

    public static String getCategoryReportUrl(int courseId, int userId, int categoryId) {
        // The user id comes before the category id in the path, in the same order as the
        // parameters.
        return getPrefix(courseId) + "/users/" + userId + "/categories/" + categoryId + "/report";
    }

    public static String getSimpleUserReportUrl(int courseId, int userId) {
        return getPrefix(courseId) + "/users/" + userId + "/report";
    }

    public static String getSimpleUserReportMetaUrl(int courseId, int userId) {
        return getPrefix(courseId) + "/users/" + userId + "/report/meta";
    }

    public static String createExerciseUrl(int courseId) {
        return getPrefix(courseId) + "/exercises";
    }

    public static String getExerciseUrl(int courseId, int exerciseId) {
        return getPrefix(courseId) + "/exercises/" + exerciseId;
    }

    /**
     * Answers sent while the exercise goes on.
     */
    public static String incrUpdateExerciseUrl(int courseId, int exerciseId) {
        return getPrefix(courseId) + "/exercises/" + exerciseId + "/incr";
    }

    public static String submitExerciseUrl(int courseId, int exerciseId) {
        // Final submission goes to "/submit", while answers sent during the exercise use the
        // "/incr" url above.
        return getPrefix(courseId) + "/exercises/" + exerciseId + "/submit";
    }

    public static String listOutRangeQuestionUrl(int courseId) {
        return getPrefix(courseId) + "/questions/out-of-range";
    }

    public static String getShareInfoUrl(int courseId) {
        return getPrefix(courseId) + "/share-info";
    }

    public static String mkdsUpdateQuestionUrl(String coursePrefix, int mkdsId, int exerciseId) {
        // This is built from coursePrefix rather than getPrefix. It ends in "/incr" like
        // incrUpdateExerciseUrl, but sits under the mock exam path.
        return ApeUrl.getPrefix() + "/" + coursePrefix + "/mkds/" + mkdsId + "/exercises/" + exerciseId + "/incr";
    }
}
