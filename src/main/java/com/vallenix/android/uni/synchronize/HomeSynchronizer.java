/*
 * Refreshes the logged-in user's data from the server on background AsyncTasks, then routes the
 * app. updateAndCheckAll fetches and stores the course-set user and the user info, then either
 * checks completeness and reopens home (showDialog), or checks cache versions, switches and the
 * unread message count (silent). checkCourseSetThenGotoHome loads the course-set list first and
 * then starts updateAndCheckAll with showDialog true. When updateAndCheckAll's task completes, it
 * dismisses the login and phase-change dialogs, whichever branch returned.
 */
package com.vallenix.android.uni.synchronize;

import android.os.AsyncTask;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseLoginActivity;
import com.vallenix.android.uni.activity.profile.LearningPhaseSelectActivity;
import com.vallenix.android.uni.api.CourseSetListApi;
import com.vallenix.android.uni.api.GetCacheVersionsApi;
import com.vallenix.android.uni.api.GetCourseSetSwitchApi;
import com.vallenix.android.uni.api.GetCourseSetUserApi;
import com.vallenix.android.uni.api.GetMergeMessageApi;
import com.vallenix.android.uni.api.GetUserInfoApi;
import com.vallenix.android.uni.data.CacheVersionWrap;
import com.vallenix.android.uni.data.MergeMessage;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.logic.SwitchLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.CacheUtils;
import com.vallenix.android.uni.util.SettingUtils;

public class HomeSynchronizer {

    /**
     * Always refreshes the user before the rest of the flow.
     */
    public static void updateAndCheckAll(final FbActivity activity, final boolean showDialog) {
        updateAndCheckAll(activity, showDialog, true);
    }

    /**
     * Runs on an AsyncTask. With showDialog true (login or phase change), the user data must be
     * complete or the activity finishes, failures go to login, and then home is reopened. With
     * showDialog false (silent refresh), errors are only logged, cache versions are checked and
     * the unread message count is refreshed.
     */
    public static void updateAndCheckAll(final FbActivity activity, final boolean showDialog, final boolean updateUser) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (updateUser) {
                    try {
                        // Both saves must finish before checkUserAndUserInfo, which reads the user
                        // and user info back from UserLogic.
                        updateUser(showDialog);
                        updateUserInfo();
                        if (showDialog && !checkUserAndUserInfo(activity)) {
                            activity.finish();
                            return null;
                        }
                    } catch (Exception e) {
                        L.e(HomeSynchronizer.class, e);
                        // In silent mode the failure is only logged, and the flow continues to the
                        // version check with the previously saved user.
                        if (showDialog) {
                            ActivityUtils.toLogin(activity);
                            return null;
                        }
                    }
                }

                if (showDialog) {
                    DataSource.getInstance().getPrefStore().setLastTimeHomeSync(0);
                    ActivityUtils.toHomeWithFinishAll(activity.getContextDelegate(), activity);
                } else {
                    try {
                        getAndCheckVersion();
                        // Shares one try with the version check, so a failure there skips the
                        // unread-count update as well.
                        MergeMessage mergeMessage = new GetMergeMessageApi().syncCall(null);
                        CacheLogic.getInstance().updateUnreadMessageCount(mergeMessage.getUnreadMessageNum());
                    } catch (Exception e) {
                        L.e(HomeSynchronizer.class, e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after every return from doInBackground, including the
                // finish and login early returns.
                super.onPostExecute(aVoid);
                activity.getContextDelegate().dismissDialog(BaseLoginActivity.LoginingDialog.class);
                activity.getContextDelegate().dismissDialog(LearningPhaseSelectActivity.ChangeLearningPhaseDialog.class);
            }
        }.execute();
    }



    public static void checkCourseSetThenGotoHome(final FbActivity activity) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                    try {
                        // A failure here is only printed; updateAndCheckAll still runs, launched
                        // as a second AsyncTask from this background thread.
                        new CourseSetListApi().syncCall(activity);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (RequestAbortedException e) {
                        e.printStackTrace();
                    }


                updateAndCheckAll(activity, true);
                return null;
            }
        }.execute();
    }


    /**
     * Reads the phase-activation preference for the current course set id. In silent mode it
     * broadcasts "force.update" for an unsupported version and "update.user" when the expiry state
     * differs from the local one. That comparison is made before saveLoginUser stores the new
     * user. API exceptions propagate to the caller.
     */
    private static User updateUser(boolean showDialog) throws Exception {
        int userId = UserLogic.getInstance().getUserId();
        boolean phaseToActive = DataSource.getInstance().getPrefStore().getPhaseToActive(AppConfig.getInstance().getCourseSetId());

        User user = new GetCourseSetUserApi(userId, phaseToActive).syncCall(null);

        if (!showDialog) {
            if (!user.isVersionSupported()) {
                UniRuntime.getInstance().getCurrentActivity().getContextDelegate().sendLocalBroadcast("force.update");
            }

            if (user.isExpired() != UserLogic.getInstance().isUserExpired()) {
                UniRuntime.getInstance().getCurrentActivity().getContextDelegate().sendLocalBroadcast("update.user");
            }
        }

        UserLogic.getInstance().saveLoginUser(user);

        return user;
    }

    /**
     * Exceptions from the request reach the caller; the info is stored only when the call
     * succeeds.
     */
    public static void updateUserInfo() throws RequestAbortedException, ApiException {
        UserInfo userInfo = new GetUserInfoApi().syncCall(null);
        UserLogic.getInstance().saveLoginUserInfo(userInfo);
    }

    /**
     * Checks the values just saved by updateUser and updateUserInfo; SettingUtils decides
     * completeness using the activity.
     */
    private static boolean checkUserAndUserInfo(FbActivity activity) {
        User user = UserLogic.getInstance().getLoginUser();
        UserInfo userInfo = UserLogic.getInstance().getLoginUserInfo();

        return SettingUtils.checkUserCompleteness(activity, user, userInfo);
    }

    /**
     * CacheLogic checks the course-set cache before the per-course caches; then the course set's
     * switches are fetched when none are stored under the current switch version. Exceptions reach
     * the caller.
     */
    private static void getAndCheckVersion() throws RequestAbortedException, ApiException {
        CacheVersionWrap versionWrap = new GetCacheVersionsApi().syncCall(null);
        CacheLogic.getInstance().checkCourseSetCache(CacheUtils.parseCourseSetCacheVersion(versionWrap.getCourseSetVersions()));
        CacheLogic.getInstance().checkCourseCache(CacheUtils.parseCourseCacheVersions(versionWrap.getCourseVersions()));
        if (SwitchLogic.getCourseSetSwitch() == null) {
            SwitchLogic.setCourseSetSwitch(new GetCourseSetSwitchApi().syncCall(null));
            ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("update.switch");
        }
    }
}
