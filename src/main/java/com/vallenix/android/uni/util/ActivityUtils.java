/*
 * Builds and fires the Intents that move the user between screens, with one static method per
 * destination. Each method creates an Intent for a fixed target class, or picks one from AppConfig
 * flags. It then attaches the extras that screen reads and starts it in one of three ways:
 * plainly, for a result under a RequestConst code, or through the private helpers that control the
 * transition animation. Screens scoped to a course go through buildIntentWithCourseId, so the
 * "course_id" extra is written the same way everywhere. Many overloads only fill in default values
 * such as -1 or false and then delegate to a fuller variant.
 */
package com.vallenix.android.uni.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.broadcast.intent.KillActivityIntent;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.util.AnimUtils;
import com.vallenix.android.common.util.FbActivityUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.addon.ErrorTipActivity;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity;
import com.vallenix.android.uni.activity.addon.RankBrowseActivity;
import com.vallenix.android.uni.activity.addon.SuccessTipActivity;
import com.vallenix.android.uni.activity.addon.WebBrowseActivity;
import com.vallenix.android.uni.activity.chuzhong.ChuZhongCourseKeypointTreeSelectActivity;
import com.vallenix.android.uni.activity.chuzhong.ChuZhongCourseSetKeypointTreeListActivity;
import com.vallenix.android.uni.activity.gaozhong.CourseKeypointTreeSelectActivity;
import com.vallenix.android.uni.activity.gaozhong.CourseSetKeypointTreeListActivity;
import com.vallenix.android.uni.activity.guide.InstallGuideActivity;
import com.vallenix.android.uni.activity.guide.PoliticsHotGuideActivity;
import com.vallenix.android.uni.activity.list.ErrorPracticeActivity;
import com.vallenix.android.uni.activity.list.GiantsActivity;
import com.vallenix.android.uni.activity.list.HistoryDetailActivity;
import com.vallenix.android.uni.activity.list.SearchActivity;
import com.vallenix.android.uni.activity.mokao.MkdsCountDownActivity;
import com.vallenix.android.uni.activity.mokao.MkdsDetailActivity;
import com.vallenix.android.uni.activity.mokao.MkdsListActivity;
import com.vallenix.android.uni.activity.mokao.MkdsQuestionActivity;
import com.vallenix.android.uni.activity.mokao.MkdsReportActivity;
import com.vallenix.android.uni.activity.mokao.MkdsSolutionActivity;
import com.vallenix.android.uni.activity.mokao.MkdsSubListActivity;
import com.vallenix.android.uni.activity.paper.LabelPapersActivity;
import com.vallenix.android.uni.activity.paper.NewSprintPapersActivity;
import com.vallenix.android.uni.activity.paper.PapersActivity;
import com.vallenix.android.uni.activity.pay.PaySuccessActivity;
import com.vallenix.android.uni.activity.pay.ProductActivity;
import com.vallenix.android.uni.activity.portal.GZHomeActivity;
import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.activity.portal.LoginRegisterActivity;
import com.vallenix.android.uni.activity.portal.LoginSsoActivity;
import com.vallenix.android.uni.activity.portal.LoginSsoListActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.portal.UserReportActivity;
import com.vallenix.android.uni.activity.profile.AccountActivity;
import com.vallenix.android.uni.activity.profile.CourseSetSelectActivity;
import com.vallenix.android.uni.activity.profile.FunctionListActivity;
import com.vallenix.android.uni.activity.profile.LearningPhaseSelectActivity;
import com.vallenix.android.uni.activity.profile.LogisticsDetailActivity;
import com.vallenix.android.uni.activity.profile.LogisticsListActivity;
import com.vallenix.android.uni.activity.profile.MessageDetailActivity;
import com.vallenix.android.uni.activity.profile.MessagesActivity;
import com.vallenix.android.uni.activity.profile.NickEditActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.profile.QuizRangeActivity;
import com.vallenix.android.uni.activity.profile.QuizSelectActivity;
import com.vallenix.android.uni.activity.profile.SchoolSelectActivity;
import com.vallenix.android.uni.activity.profile.YearRangeActivity;
import com.vallenix.android.uni.activity.profile.YtkMessagesActivity;
import com.vallenix.android.uni.activity.profile.YtkProfileActivity;
import com.vallenix.android.uni.activity.question.GiantSolutionActivity;
import com.vallenix.android.uni.activity.question.NoteEditActivity;
import com.vallenix.android.uni.activity.question.QuestionActivity;
import com.vallenix.android.uni.activity.question.ReportActivity;
import com.vallenix.android.uni.activity.question.SearchSolutionActivity;
import com.vallenix.android.uni.activity.question.SolutionActivity;
import com.vallenix.android.uni.activity.register.ResetPasswordActivity;
import com.vallenix.android.uni.activity.register.RetrieveMobileVerifyActivity;
import com.vallenix.android.uni.activity.register.UserInfoEditActivity;
import com.vallenix.android.uni.activity.scan.ScanHelpActivity;
import com.vallenix.android.uni.activity.scan.ScanQrActivity;
import com.vallenix.android.uni.activity.scan.SubmitExerciseActivity;
import com.vallenix.android.uni.activity.setting.SettingActivity;
import com.vallenix.android.uni.activity.sikao.ExerciseKeypointExtensionActivity;
import com.vallenix.android.uni.activity.sikao.ExerciseKeypointExtensionTreeActivity;
import com.vallenix.android.uni.activity.sikao.HistoryKeypointExtensionActivity;
import com.vallenix.android.uni.activity.sikao.HistoryKeypointExtensionTreeActivity;
import com.vallenix.android.uni.activity.webapp.GeneralShareWebAppActivity;
import com.vallenix.android.uni.activity.webapp.RegisterWebAppActivity;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.BaseKeypoint;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.LogisticsItem;
import com.vallenix.android.uni.data.Phase;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;
import com.vallenix.android.uni.data.list.SearchResult;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.data.mokao.MkdsHistoryJam;
import com.vallenix.android.uni.data.paper.Label;
import com.vallenix.android.uni.data.pay.Product;
import com.vallenix.android.uni.data.profile.AppRecommendation;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.android.uni.data.profile.School;
import com.vallenix.android.uni.data.profile.UserMessage;
import com.vallenix.android.uni.data.protal.SprintMenuItem;
import com.vallenix.android.uni.data.question.note.Note;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.lotterycard.LotterycardApplyActivity;
import com.vallenix.truman.activity.AddressActivity;
import com.vallenix.truman.activity.DownloadLecturesActivity;
import com.vallenix.truman.activity.EpisodeCommentActivity;
import com.vallenix.truman.activity.EpisodeCommentListActivity;
import com.vallenix.truman.activity.HomeActivity;
import com.vallenix.truman.activity.LectureDetailActivity;
import com.vallenix.truman.activity.LectureEpisodeListActivity;
import com.vallenix.truman.activity.LiveActivity;
import com.vallenix.truman.activity.MaterialEditActivity;
import com.vallenix.truman.activity.MyLectureSearchActivity;
import com.vallenix.truman.activity.OfflinePlayActivity;
import com.vallenix.truman.activity.PayActivity;
import com.vallenix.truman.activity.TeacherEpisodeListActivity;
import com.vallenix.truman.data.Lecture;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only and is never instantiated here. It inherits from FbActivityUtils, so
 * callers can reach both sets of helpers through this one name.
 */
public class ActivityUtils extends FbActivityUtils {
    /**
     * A null title or desc is left out of the Intent instead of being stored as null, so the tip
     * screen sees a missing key and falls back to whatever it does when the key is absent.
     */
    public static void toErrorTip(Context context, String title, String desc) {
        Intent intent = new Intent(context, ErrorTipActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (desc != null) {
            intent.putExtra("desc", desc);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the key "bar_title" where toErrorTip uses "title", so the two tip screens read
     * different keys for their heading text.
     */
    public static void toSuccessTip(Context context, String barTitle, String desc) {
        Intent intent = new Intent(context, SuccessTipActivity.class);
        if (barTitle != null) {
            intent.putExtra("bar_title", barTitle);
        }
        if (desc != null) {
            intent.putExtra("desc", desc);
        }
        context.startActivity(intent);
    }

    /**
     * Only title is null-guarded; url is always written, even when null, and the animation extra
     * is not set at all on this Context-based path.
     */
    public static void toWebBrowse(Context context, String title, String url) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Delegates with closeBar false, so the browse screen's "close_bar" extra is still written
     * explicitly rather than left absent.
     */
    public static void toWebBrowse(Activity activity, String title, String url, boolean animUpDown) {
        toWebBrowse(activity, title, url, animUpDown, false);
    }

    public static void toWebBrowse(Activity activity, String title, String url, boolean animUpDown, boolean closeBar) {
        Intent intent = new Intent(activity, WebBrowseActivity.class);
        intent.putExtra("close_bar", closeBar);
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        // Routes through startActivityAnimUpDown, which also records the animUpDown choice in the
        // Intent so the browser can see how it was opened.
        startActivityAnimUpDown(activity, intent, animUpDown);
    }

    /**
     * Fires the system ACTION_PICK chooser for any image MIME type; the picked image comes back in
     * the caller's onActivityResult under RequestConst.SELECT_PHOTO.
     */
    public static void toSelectPhoto(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        try {
            // If no installed app can handle the pick, ActivityNotFoundException is swallowed and
            // the call simply does nothing, so the caller gets no result callback at all.
            activity.startActivityForResult(photoPickerIntent, RequestConst.SELECT_PHOTO);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * The viewer class comes from AppConfig at runtime rather than a fixed import. The screen is
     * started for a result under RequestConst.LIFE_TIME, carrying the url, the cover colour and
     * two capability flags.
     */
    public static void toImageForTime(Activity activity, String imageUrl, int coverColor, boolean rotatable, boolean savable) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getImageActivityClass());
        intent.putExtra("url", imageUrl);
        intent.putExtra("cover_color", coverColor);
        intent.putExtra("rotatable", rotatable);
        intent.putExtra("savable", savable);
        activity.startActivityForResult(intent, RequestConst.LIFE_TIME);
    }

    /**
     * The gallery data is serialised to a JSON string through writeJson, so a null galleryData
     * throws before any Intent is sent.
     */
    public static void toImageGallery(Activity activity, ImageGalleryActivity.ImageGalleryData galleryData, boolean rotatable, boolean deletable, boolean savable) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra("image_gallery_data", galleryData.writeJson());
        intent.putExtra("rotatable", rotatable);
        intent.putExtra("deletable", deletable);
        intent.putExtra("savable", savable);
        activity.startActivityForResult(intent, RequestConst.VIEW_IMAGE_GALLERY);
    }

    /**
     * The course id goes in through buildIntentWithCourseId. The two URLs travel as separate "url"
     * and "url_checked" extras for the rank screen to choose between.
     */
    public static void toRankBrowse(Activity activity, int courseId, String url, String urlChecked, boolean animUpDown) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, RankBrowseActivity.class, courseId);
        intent.putExtra("url", url);
        intent.putExtra("url_checked", urlChecked);
        ActivityUtils.startActivityAnimUpDown(activity, intent, animUpDown);
    }

    /**
     * Its extra keys are camelCase ("isLogin", "isRegister"), unlike the snake_case keys most
     * other methods here use; the receiving screen must match these exact spellings.
     */
    public static void toLearningPhaseSelectActivity(Context context, boolean isLogin, boolean isRegister){
        Intent intent = new Intent(context, LearningPhaseSelectActivity.class);
        intent.putExtra("isLogin", isLogin);
        intent.putExtra("isRegister", isRegister);
        context.startActivity(intent);
    }

    /**
     * Generic launcher with no extras, for screens that need no arguments.
     */
    public static void toActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static void toActivityWithCourseId(Context context, Class<?> clazz, int courseId) {
        Intent intent = buildIntentWithCourseId(context, clazz, courseId);
        context.startActivity(intent);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing instance of clazz in the
     * task, so going back lands on it instead of stacking a new copy. setFlags replaces any flags
     * already on the Intent.
     */
    public static void backToActivityWithCourseId(Context context, Class<?> clazz, int courseId) {
        Intent intent = buildIntentWithCourseId(context, clazz, courseId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toSettingActivity(Activity activity, boolean animUpDown) {
        Intent intent = new Intent(activity, SettingActivity.class);
        startActivityAnimUpDown(activity, intent, animUpDown);
    }

    /**
     * AppConfig.isChuzhong() picks between two parallel keypoint-tree list screens. Both receive
     * the same "batch_update" extra, so either must read that key.
     */
    public static void toCourseSetKeypointTreeListActivity(Context context, boolean batchUpdate) {
        Intent intent = new Intent(context,
                AppConfig.getInstance().isChuzhong() ?
                        ChuZhongCourseSetKeypointTreeListActivity.class :
                        CourseSetKeypointTreeListActivity.class);
        intent.putExtra("batch_update", batchUpdate);
        context.startActivity(intent);
    }

    /**
     * Like the list variant, this picks the chuzhong or default screen class from AppConfig. The
     * tree info is passed as JSON, and the selection returns through
     * RequestConst.SELECT_COURSE_KEYPOINT_TREE.
     */
    public static void toCourseKeypointTreeSelectActivity(Activity activity,
                                                          KeypointTreeInfo keypointTreeInfo,
                                                          boolean closeAfterSelect,
                                                          boolean isCourseHidden,
                                                          boolean isLastCourseOn) {
        Intent intent = new Intent(activity,
                AppConfig.getInstance().isChuzhong() ? ChuZhongCourseKeypointTreeSelectActivity.class : CourseKeypointTreeSelectActivity.class);
        intent.putExtra("course_keypoint_tree", keypointTreeInfo.writeJson());
        intent.putExtra("close_after_select", closeAfterSelect);
        intent.putExtra("is_course_hidden", isCourseHidden);
        intent.putExtra("is_last_course_on", isLastCourseOn);
        activity.startActivityForResult(intent, RequestConst.SELECT_COURSE_KEYPOINT_TREE);
    }

    /**
     * Started without a transition animation through startActivityWithoutAnim.
     */
    public static void toInstallGuide(Activity activity) {
        Intent intent = new Intent(activity, InstallGuideActivity.class);
        startActivityWithoutAnim(activity, intent);
    }

    /**
     * Adds "type" and "sprint_id" on top of the course id; both are passed through unchanged for
     * the guide screen to interpret.
     */
    public static void toPoliticsHotGuide(Context context, int courseId, int type, int sprintId) {
        Intent intent = buildIntentWithCourseId(context, PoliticsHotGuideActivity.class, courseId);
        intent.putExtra("type", type);
        intent.putExtra("sprint_id", sprintId);
        context.startActivity(intent);
    }

    public static void toGiant(Context context, int courseId) {
        toActivityWithCourseId(context, GiantsActivity.class, courseId);
    }

    /**
     * Passes -1 as the default "from" value when the caller has no origin to report.
     */
    public static void toGiantSolution(Context context, int courseId, Keypoint keypoint) {
        toGiantSolution(context, courseId, keypoint, -1);
    }

    /**
     * The keypoint object crosses the Intent as its own JSON string from writeJson, not as a
     * Parcelable.
     */
    public static void toGiantSolution(Context context, int courseId, Keypoint keypoint, int from) {
        Intent intent = buildIntentWithCourseId(context, GiantSolutionActivity.class, courseId);
        intent.putExtra("keypoint", keypoint.writeJson());
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * The ExerciseType enum is sent by name(), so the receiver gets a String such as the
     * constant's identifier. CLEAR_TOP reuses an existing HistoryDetailActivity already in the
     * task instead of stacking another.
     */
    public static void toHistoryDetail(Context context, int courseId, HistoryDetailActivity.ExerciseType type) {
        Intent intent = buildIntentWithCourseId(context, HistoryDetailActivity.class, courseId);
        // "course_id" was already set by buildIntentWithCourseId; this put writes the same value
        // under the same key again.
        intent.putExtra("course_id", courseId);
        intent.putExtra("type", type.name());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike the two-argument overload, this one sets no CLEAR_TOP flag. It sends the category
     * both as a bare id under "category_id" and as full JSON serialised through JsonMapper.
     */
    public static void toHistoryDetail(Context context, int courseId, Keypoint category,
                                       HistoryDetailActivity.ExerciseType type) {
        Intent intent = buildIntentWithCourseId(context, HistoryDetailActivity.class, courseId);
        intent.putExtra("course_id", courseId);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category", JsonMapper.writeValue(category));
        intent.putExtra("type", type.name());
        context.startActivity(intent);
    }

    /**
     * Carries the category the same way as toHistoryDetail, both as id and as JsonMapper JSON, so
     * the practice screen can use either form.
     */
    public static void toErrorPractice(Context context, int courseId, Keypoint category) {
        Intent intent = buildIntentWithCourseId(context, ErrorPracticeActivity.class, courseId);
        intent.putExtra("course_id", courseId);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category", JsonMapper.writeValue(category));
        context.startActivity(intent);
    }

    public static void toSearch(Activity activity, boolean animUpDown) {
        Intent intent = new Intent(activity, SearchActivity.class);
        startActivityAnimUpDown(activity, intent, animUpDown);
    }

    /**
     * The course id is read from the search result itself rather than from a separate argument,
     * then the whole result is attached as JSON.
     */
    public static void toSearchResult(Context context, SearchResult searchResult) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(context, SearchSolutionActivity.class,
                searchResult.getCourseId());
        intent.putExtra("search_result", searchResult.writeJson());
        context.startActivity(intent);
    }

    public static void toPapers(Context context, int courseId) {
        toActivityWithCourseId(context, PapersActivity.class, courseId);
    }

    /**
     * Same target as the course-only overload, with the chosen category added as both
     * "category_id" and JsonMapper JSON.
     */
    public static void toPapers(Context context, int courseId, Keypoint category) {
        Intent intent = buildIntentWithCourseId(context, PapersActivity.class, courseId);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category", JsonMapper.writeValue(category));
        context.startActivity(intent);
    }

    public static void toLabelPapers(Context context, int courseId, Label label) {
        Intent intent = buildIntentWithCourseId(context, LabelPapersActivity.class, courseId);
        intent.putExtra("label", label.writeJson());
        context.startActivity(intent);
    }

    /**
     * The sprint menu item is serialised with its own writeJson under "sprint" for
     * NewSprintPapersActivity.
     */
    public static void toSprintPapers(Context context, int courseId, SprintMenuItem sprintMenuItem) {
        Intent intent = buildIntentWithCourseId(context, NewSprintPapersActivity.class, courseId);
        intent.putExtra("sprint", sprintMenuItem.writeJson());
        context.startActivity(intent);
    }

    /**
     * Defaults to no bottom-up animation, although "anim_up_down" is still written as false.
     */
    public static void toProduct(Activity activity) {
        toProduct(activity, false);
    }

    public static void toProduct(Activity activity, boolean animUpDown) {
        Intent intent = new Intent(activity, ProductActivity.class);
        startActivityAnimUpDown(activity, intent, animUpDown);
    }

    public static void toPaySuccess(Context context, Product product) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("product", product.writeJson());
        context.startActivity(intent);
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task and makes the login/register
     * screen its new root, so Back cannot return to the screens that came before. Android only
     * honours CLEAR_TASK when NEW_TASK is also set.
     */
    private static void toLoginRegisterWithoutAnim(Activity activity) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityWithoutAnim(activity, intent);
    }

    /**
     * Uses the same task-clearing flags as the private variant, but plays a fade-in for the new
     * screen and R.anim.activity_out for the old one.
     */
    public static void toLoginRegisterWithAnim(Activity activity) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // overridePendingTransition has to be called right after startActivity so that it applies
        // to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_out);
    }

    /**
     * Chains afterWelcome to afterGuide to toLoginRegisterWithoutAnim, so leaving either the
     * welcome or the guide screen resets the task to login/register with no animation.
     */
    public static void afterWelcome(Activity activity) {
        afterGuide(activity);
    }

    public static void afterGuide(Activity activity) {
        toLoginRegisterWithoutAnim(activity);
    }

    /**
     * A failed SSO login returns to login/register with the animated, task-clearing variant.
     */
    public static void afterLoginSsoFailed(Activity activity) {
        toLoginRegisterWithAnim(activity);
    }

    public static void toLogin(Activity activity) {
        toLogin(activity, null, false);
    }

    public static void toLogin(Activity activity, String message) {
        toLogin(activity, message, false);
    }

    public static void toLogin(Activity activity, boolean focusPassword) {
        toLogin(activity, null, focusPassword);
    }

    /**
     * Every public toLogin overload funnels here. The UserLogic logout therefore runs before the
     * login screen opens, whatever the reason the caller had for showing it.
     */
    private static void toLogin(Activity activity, String message, boolean focusPassword) {
        UserLogic.getInstance().logout();
        Intent intent = new Intent(activity, LoginActivity.class);
        if (message != null) {
            intent.putExtra("message", message);
        }
        // "focus_password" is only written when true; a false value leaves the key absent rather
        // than storing false.
        if (focusPassword) {
            intent.putExtra("focus_password", true);
        }
        activity.startActivity(intent);
    }

    /**
     * The OAUTH_TYPE enum constant is put as a Serializable extra under "type", so the SSO screen
     * reads it back with getSerializableExtra.
     */
    public static void toLoginSso(Context context, LoginSsoListActivity.OAUTH_TYPE oauthType) {
        Intent intent = new Intent(context, LoginSsoActivity.class);
        intent.putExtra("type", oauthType);
        context.startActivity(intent);
    }

    public static void toHome(Activity activity) {
        toHome(activity, false);
    }

    /**
     * The target class comes from getHomeActivityClass, so the config flags decide which home
     * screen opens. noAnim only controls whether the transition animation is suppressed.
     */
    public static void toHome(Activity activity, boolean noAnim) {
        Intent intent = new Intent(activity, getHomeActivityClass());
        if (noAnim) {
            startActivityWithoutAnim(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * The kill-all broadcast is sent synchronously before home starts, so receivers that exist at
     * that moment handle it before the new home activity is created. The caller is then finished
     * explicitly.
     */
    public static void toHomeWithFinishAll(FbContextDelegate contextDelegate, Activity activity) {
        contextDelegate.sendLocalBroadcastSync(new KillActivityIntent("all"));
        toHome(activity, true);
        activity.finish();
    }

    @Deprecated
    public static void toHomeOrSettingWithFinishAll(FbActivity activity) {
    }

    public static void toUserReport(Context context, int courseId) {
        toActivityWithCourseId(context, UserReportActivity.class, courseId);
    }

    /**
     * The isVallenix config opens ProfileActivity. Every other config opens YtkProfileActivity, with
     * the same animation choice.
     */
    public static void toProfile(Activity activity, boolean animUpDown) {
        if (AppConfig.getInstance().isVallenix()) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            startActivityAnimUpDown(activity, intent, animUpDown);
        } else {
            Intent intent = new Intent(activity, YtkProfileActivity.class);
            startActivityAnimUpDown(activity, intent, animUpDown);
        }
    }

    /**
     * The result comes back under RequestConst.VIEW_MESSAGES, the same code that toYtkMessages
     * uses.
     */
    public static void toMessages(Activity activity) {
        Intent intent = new Intent(activity, MessagesActivity.class);
        activity.startActivityForResult(intent, RequestConst.VIEW_MESSAGES);
    }

    /**
     * Copies each phase id, in list order, into an int array the size of the list. For example,
     * phases with ids 3 and 7 give [3, 7], and an empty list gives an empty array. A null list
     * throws on size().
     */
    public static void toYtkMessages(Activity activity, List<Phase> phases) {
        Intent intent = new Intent(activity, YtkMessagesActivity.class);
        Bundle bundle = new Bundle();
        int[] activeCourseSetsId = new int[phases.size()];
        int i = 0;
        for (Phase phase : phases) {
            activeCourseSetsId[i] = phase.getId();
            ++i;
        }

        bundle.putIntArray("active_course_set_ids", activeCourseSetsId);
        intent.putExtras(bundle);
        // CLEAR_TOP returns to an existing YtkMessagesActivity in the task rather than stacking a
        // new one, and the caller still receives the result through VIEW_MESSAGES.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, RequestConst.VIEW_MESSAGES);
    }

    /**
     * Although named activity, the parameter is any Context, because only startActivity is called
     * on it.
     */
    public static void toMessageDetail(Context activity, UserMessage userMessage) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("user_message", userMessage.writeJson());
        activity.startActivity(intent);
    }

    /**
     * Same as the two-argument overload, plus a "course_set_prefix" string that may be null since
     * it is not guarded.
     */
    public static void toMessageDetail(Context activity, UserMessage userMessage, String coursePrefix) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("user_message", userMessage.writeJson());
        intent.putExtra("course_set_prefix", coursePrefix);
        activity.startActivity(intent);
    }

    public static void toNickEdit(Activity activity) {
        Intent intent = new Intent(activity, NickEditActivity.class);
        activity.startActivityForResult(intent, RequestConst.EDIT_NICK);
    }

    /**
     * Delegates with a null school, which leaves the "school" extra out entirely.
     */
    public static void toSchoolSelect(Activity activity, boolean needUpdate) {
        toSchoolSelect(activity, null, needUpdate);
    }

    /**
     * "need_update" is always written. The current school is sent as JSON only when present, and
     * the choice comes back under RequestConst.SELECT_SCHOOL.
     */
    public static void toSchoolSelect(Activity activity, School school, boolean needUpdate) {
        Intent intent = new Intent(activity, SchoolSelectActivity.class);
        intent.putExtra("need_update", needUpdate);
        if (school != null) {
            intent.putExtra("school", school.writeJson());
        }
        activity.startActivityForResult(intent, RequestConst.SELECT_SCHOOL);
    }

    /**
     * Delegates with a null quiz, so no "quiz" extra is attached.
     */
    public static void toQuizSelect(Activity activity, boolean needUpdate, boolean closeAfterSelect,
                                    boolean canBack) {
        toQuizSelect(activity, null, needUpdate, closeAfterSelect, canBack);
    }

    public static void toQuizSelect(Activity activity, Quiz quiz, boolean needUpdate,
                                    boolean closeAfterSelect, boolean canBack) {
        Intent intent = new Intent(activity, QuizSelectActivity.class);
        if (quiz != null) {
            intent.putExtra("quiz", quiz.writeJson());
        }
        intent.putExtra("need_update", needUpdate);
        intent.putExtra("close_after_select", closeAfterSelect);
        // Uses the dotted key "back.able" for the can-go-back flag, which the quiz screen must
        // read with that exact spelling.
        intent.putExtra("back.able", canBack);
        activity.startActivityForResult(intent, RequestConst.SELECT_QUIZ);
    }

    /**
     * Shares RequestConst.SELECT_RANGE with toYearRange, so a caller that can open both cannot
     * tell the two results apart by request code alone.
     */
    public static void toQuizRange(Activity activity) {
        Intent intent = new Intent(activity, QuizRangeActivity.class);
        activity.startActivityForResult(intent, RequestConst.SELECT_RANGE);
    }

    public static void toYearRange(Activity activity) {
        Intent intent = new Intent(activity, YearRangeActivity.class);
        activity.startActivityForResult(intent, RequestConst.SELECT_RANGE);
    }

    /**
     * getLaunchIntentForPackage yields null when the package has no launchable activity. The
     * queryIntentActivities check additionally requires at least one activity that resolves the
     * Intent. Only then is the app opened with this app's identity under "reference" and true
     * returned; otherwise the result is false and nothing starts.
     */
    public static boolean toRecommendedApp(Activity activity, AppRecommendation appRecommendation) {
        Intent intent = AppConfig.getInstance().getPackageManager().
                getLaunchIntentForPackage(appRecommendation.getAndroidPackage());
        if (intent != null && AppConfig.getInstance().getPackageManager().
                queryIntentActivities(intent, 0).size() > 0) {
            intent.putExtra("reference", AppConfig.getInstance().getAppIndentity());
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens an existing exercise by id; -1 is the default "from".
     */
    public static void toQuestion(Activity activity, int courseId, int exerciseId) {
        toQuestion(activity, courseId, exerciseId, -1);
    }

    public static void toQuestion(Activity activity, int courseId, int exerciseId, int from) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, QuestionActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Starts a new exercise from a creation form sent as JSON instead of an exercise id; the
     * question screen reads whichever of "form" or "exerciseId" is present.
     */
    public static void toQuestion(Context context, int courseId, CreateExerciseApi.CreateExerciseForm form) {
        toQuestion(context, courseId, form, -1);
    }

    public static void toQuestion(Context context, int courseId, CreateExerciseApi.CreateExerciseForm form, int from) {
        Intent intent = buildIntentWithCourseId(context, QuestionActivity.class, courseId);
        intent.putExtra("form", form.writeJson());
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Builds a fresh keypoint creation form through CreateExerciseApiKeypoint.newForm() and opens
     * it with the default "from" of -1.
     */
    public static void toQuickQuestion(Activity activity, int courseId) {
        toQuestion(activity, courseId, CreateExerciseApi.CreateExerciseApiKeypoint.newForm());
    }

    /**
     * Passes -1 for "from" and forwards fromExercise unchanged.
     */
    public static void toReport(Activity activity, int courseId, int exerciseId, boolean fromExercise) {
        toReport(activity, courseId, exerciseId, -1, fromExercise);
    }

    public static void toReport(Activity activity, int courseId, int exerciseId, int from, boolean fromExercise) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, ReportActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("from", from);
        intent.putExtra("from_exercise", fromExercise);
        activity.startActivity(intent);
    }

    /**
     * Takes questionIndex, mode and from as raw ints and passes them through unchanged, so the
     * solution screen defines what each value means.
     */
    public static void toSolution(Activity activity, int courseId, int exerciseId,
                                  int questionIndex, int mode, int from) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, SolutionActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("questionIndex", questionIndex);
        intent.putExtra("mode", mode);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Edits an existing note passed as JSON. The optional append text is attached only when
     * non-null, and the edit result returns under RequestConst.EDIT_NOTE.
     */
    public static void toNoteEdit(Activity activity, int courseId, Note note, String append) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, NoteEditActivity.class, courseId);
        intent.putExtra("note", note.writeJson());
        if (append != null) {
            intent.putExtra("note_append", append);
        }
        activity.startActivityForResult(intent, RequestConst.EDIT_NOTE);
    }

    /**
     * Same screen and request code as the Note overload, but it identifies the note by question
     * id, for when no Note object exists yet.
     */
    public static void toNoteEdit(Activity activity, int courseId, int questionId, String append) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, NoteEditActivity.class, courseId);
        intent.putExtra("questionId", questionId);
        if (append != null) {
            intent.putExtra("note_append", append);
        }
        activity.startActivityForResult(intent, RequestConst.EDIT_NOTE);
    }

    public static void toUserInfoEdit(Context context, boolean isRegister) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("isRegister", isRegister);
        context.startActivity(intent);
    }

    /**
     * The phone number is the only extra and is not null-checked.
     */
    public static void toRetrieveMobileVerify(Context context, String phoneNumber) {
        Intent intent = new Intent(context, RetrieveMobileVerifyActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Carries both the phone number and the code verified earlier in the retrieve flow; the
     * outcome returns under RequestConst.SET_PASSWORD.
     */
    public static void toResetPassword(Activity activity, String phoneNumber, String verifyCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("verification_code", verifyCode);
        activity.startActivityForResult(intent, RequestConst.SET_PASSWORD);
    }

    /**
     * Checks DeviceConfig for a camera first. On a device without one it shows the
     * open_camera_failed toast and starts nothing.
     */
    public static void toScan(Activity activity, int courseId, boolean upDown) {
        if (DeviceConfig.getInstance().hasCamera()) {
            Intent intent = ActivityUtils.buildIntentWithCourseId(activity, ScanQrActivity.class, courseId);
            startActivityAnimUpDown(activity, intent, upDown);
        } else {
            UIUtils.toast(R.string.open_camera_failed);
        }
    }

    /**
     * "from" is set to "from_home" only when the caller is a UniHomeActivity; from any other
     * screen the key is absent.
     */
    public static void toScanHelp(Activity activity, int courseId, boolean upDown) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, ScanHelpActivity.class, courseId);
        if (activity instanceof UniHomeActivity) {
            intent.putExtra("from", "from_home");
        }
        startActivityAnimUpDown(activity, intent, upDown);
    }

    public static void toSubmitExercise(Activity activity, int courseId, int exerciseId) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, SubmitExerciseActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        activity.startActivity(intent);
    }

    /**
     * Takes its extras from a Bundle, normally one made by buildPostcardShowBundle, and uses the
     * image activity class supplied by FbAppConfig.
     */
    public static void toPostcardShow(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FbAppConfig.getInstance().getImageActivityClass());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Stores the file path under "url" alongside the lottery card type, award id and two
     * capability flags, the keys that toPostcardShow forwards to the image screen.
     */
    public static Bundle buildPostcardShowBundle(String filepath, int lotteryCardType,
                                                 int lotteryCardAwardId, boolean savable, boolean sharable) {
        Bundle bundle = new Bundle();
        bundle.putString("url", filepath);
        bundle.putInt("lottery_card_type", lotteryCardType);
        bundle.putInt("lottery_card_award_id", lotteryCardAwardId);
        bundle.putBoolean("savable", savable);
        bundle.putBoolean("sharable", sharable);
        return bundle;
    }

    /**
     * Copies a prepared Bundle, normally from buildLotteryCardApplyBundle, into the Intent for
     * LotterycardApplyActivity.
     */
    public static void toLotteryCardApply(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LotterycardApplyActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static Bundle buildLotteryCardApplyBundle(String imageUrl, int lotteryCardType,
                                                     int lotteryCardAwardId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", imageUrl);
        bundle.putInt("lottery_card_type", lotteryCardType);
        bundle.putInt("lottery_card_award_id", lotteryCardAwardId);
        return bundle;
    }

    /**
     * Sets only "url", so the lottery card type and award id keys are absent and the apply screen
     * falls back to its own defaults for them.
     */
    public static Bundle buildLotteryCardApplyBundle(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", imageUrl);
        return bundle;
    }

    /**
     * Opens the tree view of keypoint extensions for one exercise, identified only by its id.
     */
    public static void toExerciseKeypointExtensionList(Context context, int courseId, int exerciseId) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(
                context, ExerciseKeypointExtensionTreeActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        context.startActivity(intent);
    }

    /**
     * Opens a single keypoint extension, sending the keypoint as JSON next to the exercise id.
     */
    public static void toExerciseKeypointExtension(
            Context context, int courseId, int exerciseId, BaseKeypoint keypoint) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(
                context, ExerciseKeypointExtensionActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("keypoint", keypoint.writeJson());
        context.startActivity(intent);
    }

    /**
     * The Filter enum is sent by name() under "category", and the keypoint is identified only by
     * id.
     */
    public static void toHistoryKeypointExtensionList(
            Context context, int courseId, ListCategoriesApi.Filter filter, int keypointId) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(
                context, HistoryKeypointExtensionTreeActivity.class, courseId);
        intent.putExtra("category", filter.name());
        intent.putExtra("keypoint_id", keypointId);
        context.startActivity(intent);
    }

    /**
     * Same "category" filter encoding as the tree variant, but the full keypoint goes along as
     * JSON.
     */
    public static void toHistoryKeypointExtension(
            Context context, int courseId, ListCategoriesApi.Filter filter, BaseKeypoint keypoint) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(
                context, HistoryKeypointExtensionActivity.class, courseId);
        intent.putExtra("category", filter.name());
        intent.putExtra("keypoint", keypoint.writeJson());
        context.startActivity(intent);
    }

    public static void toRegisterWebApp(Context context) {
        Intent intent = new Intent(context, RegisterWebAppActivity.class);
        context.startActivity(intent);
    }

    public static void toGeneralShareWebApp(Context context, String url) {
        Intent intent = new Intent(context, GeneralShareWebAppActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * isVallenix is checked first, so it wins even when gaozhong or chuzhong is also true. Gaozhong
     * and chuzhong share GZHomeActivity, and every other config gets UniHomeActivity.
     */
    public static Class getHomeActivityClass() {
        return AppConfig.getInstance().isVallenix() ? HomeActivity.class :
                ((AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isChuzhong()) ?
                        GZHomeActivity.class : UniHomeActivity.class);
    }

    public static Intent buildIntentWithCourseId(Context context, Class<?> clazz, int courseId) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("course_id", courseId);
        return intent;
    }

    /**
     * Starts the screen and then asks AnimUtils to suppress the transition, which must happen
     * right after startActivity to take effect.
     */
    private static void startActivityWithoutAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        AnimUtils.activityWithoutAnim(activity);
    }

    /**
     * Always records the animation choice under "anim_up_down", even when false, so the started
     * screen can match its exit animation. The bottom-up enter animation plays only when animation
     * is true.
     */
    private static void startActivityAnimUpDown(Activity activity, Intent intent, boolean animation) {
        intent.putExtra("anim_up_down", animation);
        activity.startActivity(intent);
        if (animation) {
            AnimUtils.activityEnterAnimBottomUp(activity);
        }
    }

    /**
     * Always sends play_type 1, whereas the offline variant defaults to 2.
     */
    public static void toLive(Activity activity, int episodeId) {
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("episode_id", episodeId);
        intent.putExtra("play_type", 1);
        activity.startActivity(intent);
    }

    public static void toOfflinePlay(int episodeId) {
        toOfflinePlay(episodeId, 2);
    }

    /**
     * Uses the activity that UniRuntime reports as current instead of a caller-supplied Context,
     * so it can be called without one but needs a current activity to be set.
     */
    public static void toOfflinePlay(int episodeId, int type) {
        Context context = UniRuntime.getInstance().getCurrentActivity();
        Intent intent = new Intent(context, OfflinePlayActivity.class);
        intent.putExtra("episode_id", episodeId);
        intent.putExtra("play_type", type);
        context.startActivity(intent);
    }

    public static void toDownload(Activity activity) {
        Intent intent = new Intent(activity, DownloadLecturesActivity.class);
        activity.startActivity(intent);
    }

    public static void toLectureDetail(Context context, int lectureId, String from) {
        Intent intent = new Intent(context, LectureDetailActivity.class);
        intent.putExtra("lecture_id", lectureId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Passes the whole Lecture object instead of an id, so the detail screen can show it without
     * fetching it by lecture_id.
     */
    public static void toLectureDetail(Activity activity, Lecture lecture, String from) {
        Intent intent = new Intent(activity, LectureDetailActivity.class);
        intent.putExtra("lecture", lecture);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Sends id, title and play status as separate extras and also the full Lecture, so the list
     * screen can read either the fields or the object.
     */
    public static void toLectureEpisodeList(Activity activity, Lecture lecture) {
        Intent intent = new Intent(activity, LectureEpisodeListActivity.class);
        intent.putExtra("lecture_id", lecture.getId());
        intent.putExtra("lecture_name", lecture.getTitle());
        intent.putExtra("lecture_play_status", lecture.getPlayStatus());
        intent.putExtra("lecture", lecture);
        activity.startActivity(intent);
    }

    /**
     * The current CourseConfig goes under "course_config.curr" without the bottom-up animation.
     */
    public static void toFunctionList(Activity activity, CourseConfig courseConfig) {
        Intent intent = new Intent(activity, FunctionListActivity.class);
        intent.putExtra("course_config.curr", courseConfig);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toMyLectureSearch(Activity activity) {
        Intent intent = new Intent(activity, MyLectureSearchActivity.class);
        ActivityUtils.startActivityAnimUpDown(activity, intent, true);
    }

    public static void toAccount(Activity activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * Sends the order id and lecture to the address screen, with the animation flag explicitly
     * false.
     */
    public static void toPayAddress(Activity activity, Lecture lecture, int orderId) {
        Intent intent = new Intent(activity, AddressActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("lecture", lecture);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * Fixes "AREA" at 2 and passes the lecture and order id; it opens with the bottom-up
     * animation.
     */
    public static void toPayActivity(Activity activity, Lecture lecture, int orderId, int buyResult) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("AREA", 2);
        intent.putExtra("lecture", lecture);
        intent.putExtra("orderId", orderId);
        ActivityUtils.startActivityAnimUpDown(activity, intent, true);
    }

    public static void toLogisticsList(Activity activity) {
        Intent intent = new Intent(activity, LogisticsListActivity.class);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toLogisticsDetail(Activity activity, LogisticsItem logisticsItem) {
        Intent intent = new Intent(activity, LogisticsDetailActivity.class);
        intent.putExtra("data", logisticsItem);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * The comment screen returns its outcome under RequestConst.COMMENT_SEND. Its key "episode.id"
     * is dotted, unlike the "episode_id" used by the player screens.
     */
    public static void toEpisodeComment(Activity activity, int episodeId) {
        Intent intent = new Intent(activity, EpisodeCommentActivity.class);
        intent.putExtra("episode.id", episodeId);
        activity.startActivityForResult(intent, RequestConst.COMMENT_SEND);
    }

    /**
     * Shares the "episode.id" key with toEpisodeComment and adds "comment.able" to say whether
     * commenting is enabled.
     */
    public static void toEpisodeCommentList(Activity activity, int episodeId, boolean comment) {
        Intent intent = new Intent(activity, EpisodeCommentListActivity.class);
        intent.putExtra("episode.id", episodeId);
        intent.putExtra("comment.able", comment);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toMaterialEdit(Activity activity) {
        Intent intent = new Intent(activity, MaterialEditActivity.class);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toTeacherEpisodeList(Activity activity, int teacher) {
        Intent intent = new Intent(activity, TeacherEpisodeListActivity.class);
        intent.putExtra("teacher", teacher);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * All three flags use dotted keys ("close.after.select", "back", "goto.home"), and the
     * selection returns under RequestConst.SELECT_COURSE_SET.
     */
    public static void toCourseSetSelect(Activity activity, boolean closeAfterSelect, boolean back, boolean gotoHome) {
        Intent intent = new Intent(activity, CourseSetSelectActivity.class);
        intent.putExtra("close.after.select", closeAfterSelect);
        intent.putExtra("back", back);
        intent.putExtra("goto.home", gotoHome);
        activity.startActivityForResult(intent, RequestConst.SELECT_COURSE_SET);
    }

    /**
     * The course id is taken from the jam entity itself, and "from" is fixed at 10, the same value
     * the report and solution methods send.
     */
    public static void toMkdsQuestion(Activity activity, MkdsCurrent.JamsEntity data) {
        Intent intent = new Intent(activity, MkdsQuestionActivity.class);
        intent.putExtra("course_id", data.getCourseId());
        intent.putExtra("mkds.data", data);
        intent.putExtra("from", 10);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toMkdsDetail(Activity activity, MkdsCurrent data) {
        Intent intent = new Intent(activity, MkdsDetailActivity.class);
        intent.putExtra("mkds.data", data);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * Pulls the course id and the jam id from the history entry and delegates, using the jam id as
     * the exercise id.
     */
    public static void toMkdsReport(Activity activity, MkdsHistoryJam jam) {
        toMkdsReport(activity, jam.getCourseId(), jam.getId());
    }

    public static void toMkdsReport(Activity activity, int courseId, int exerciseId) {
        Intent intent = new Intent(activity, MkdsReportActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("from", 10);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * Uses the key constants declared on MkdsCountDownActivity, so sender and receiver share one
     * definition of the key names.
     */
    public static void toMkdsCountDown(Activity activity, MkdsCurrent.JamsEntity data, long timeRemainedSecond) {
        Intent intent = new Intent(activity, MkdsCountDownActivity.class);
        intent.putExtra(MkdsCountDownActivity.KEY_MKDS_DATA, data);
        intent.putExtra(MkdsCountDownActivity.KEY_MKDS_TIME_REMAIN_SECOND, timeRemainedSecond);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    public static void toMkdsList(Activity activity) {
        Intent intent = new Intent(activity, MkdsListActivity.class);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * The raw ArrayList is put as a Serializable extra under MkdsSubListActivity.KEY_JAM, so every
     * element must itself be serialisable for the Intent to be written.
     */
    public static void toMkdsSubList(Activity activity, ArrayList jamList) {
        Intent intent = new Intent(activity, MkdsSubListActivity.class);
        intent.putExtra(MkdsSubListActivity.KEY_JAM, jamList);
        ActivityUtils.startActivityAnimUpDown(activity, intent, false);
    }

    /**
     * Builds on buildIntentWithCourseId like toSolution, but targets MkdsSolutionActivity and
     * fixes "from" at 10 instead of taking it as a parameter.
     */
    public static void toMkdsSolution(Activity activity, int courseId, int exerciseId, int questionIndex, int mode) {
        Intent intent = ActivityUtils.buildIntentWithCourseId(activity, MkdsSolutionActivity.class, courseId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("questionIndex", questionIndex);
        intent.putExtra("mode", mode);
        intent.putExtra("from", 10);
        activity.startActivity(intent);
    }
}
