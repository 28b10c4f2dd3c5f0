/*
 * Singleton over FbUserLogic that manages the signed-in account: the login name, password and SSO
 * flag in the preference store, and the logged-in User and UserInfo, written to both the memory
 * and preference stores. Login checks and user-id lookups read only the memory store. Saving a new
 * login first wipes all user data, and logout clears cookies, auth info, quiz-course caches and
 * user data before telling the app via local broadcasts.
 */
package com.vallenix.android.uni.logic;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.common.broadcast.intent.KillActivityIntent;
import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.logic.FbUserLogic;
import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.MemStore;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.util.ActivityUtils;

public class UserLogic extends FbUserLogic {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UserLogic me;

    private UserLogic() {
    }

    public static UserLogic getInstance() {
        if (me == null) {
            synchronized (UserLogic.class) {
                if (me == null) {
                    me = new UserLogic();
                }
            }
        }
        return me;
    }

    public boolean isUserExpired() {
        // Free configurations never count as expired, whatever the user record says.
        if (AppConfig.getInstance().getConfig().isFree()) {
            return false;
        }
        User user = getLoginUser();
        // No logged-in user also counts as not expired.
        return user != null && user.isExpired();
    }

    // -----------------
    // user account
    // -----------------

    public String getUserAccount() {
        return getPrefStore().getUserAccount();
    }

    public void saveUserAccount(String account) {
        // Every account save also broadcasts "action.account.login".
        getPrefStore().setUserAccount(account);
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("action.account.login");
    }

    public String getUserPassword() {
        return getPrefStore().getUserPassword();
    }

    public void saveUserPassword(String password) {
        getPrefStore().setUserPassword(password);
    }

    private void setIsSsoAccount(boolean isSsoAccount) {
        getPrefStore().setIsSsoAccount(isSsoAccount);
    }

    public boolean isSsoAccount() {
        return getPrefStore().isSsoAccount();
    }

    public void clearUserPassword() {
        // The password is cleared to an empty string, not null.
        getPrefStore().setUserPassword("");
    }

    public int getUserQuizId() {
        User user = getLoginUser();
        // With a user and quiz, the quiz id is returned; otherwise 0 or -1, depending on an
        // AppConfig flag.
        return user != null && user.getQuiz() != null ? user.getQuiz().getId() : AppConfig.getInstance().isVallenix() ? 0 : -1;
    }

    // -----------------
    // login user
    // -----------------

    public boolean isUserLogin() {
        return getLoginUserId() != null;
    }

    public int getUserId() throws NotLoginException {
        Integer userId = getLoginUserId();
        if (userId == null) {
            Activity activity = UniRuntime.getInstance().getCurrentActivity();
            // Redirects to login only when an activity is showing and it is not already the login
            // screen, so the login screen itself is never finished here.
            if (activity != null && !(activity instanceof LoginActivity)) {
                ActivityUtils.toLogin(activity);
                activity.finish();
            }
            // The exception is thrown in every not-logged-in case, redirected or not.
            throw new NotLoginException();
        }
        return userId.intValue();
    }

    public int getUserIdNotException() {
        Integer id = getLoginUserId();
        // 0 stands for "not logged in".
        return id == null ? 0 : id.intValue();
    }

    private Integer getLoginUserId() {
        return getMemStore().getLoginUserId();
    }

    public void saveLoginUser(String account, User user, boolean isSso) {
        // Previous user data is wiped first, then the SSO flag and account (with its login
        // broadcast) are saved before the User object.
        DataSource.getInstance().clearAllUserData();
        setIsSsoAccount(isSso);
        saveUserAccount(account);
        saveLoginUser(user);
    }

    public User getLoginUser() {
        return getMemStore().getLoginUser();
    }

    public void saveLoginUser(User user) {
        // Written to both stores, while getLoginUser reads only the memory store.
        getMemStore().setLoginUser(user);
        getPrefStore().setLoginUser(user);
    }

    public UserInfo getLoginUserInfo() {
        return getMemStore().getLoginUserInfo();
    }

    public void saveLoginUserInfo(UserInfo userInfo) {
        getMemStore().setLoginUserInfo(userInfo);
        getPrefStore().setLoginUserInfo(userInfo);
    }

    @Override
    protected MemStore getMemStore() {
        // Casts assume the base class was set up with this app's MemStore and PrefStore.
        return (MemStore) super.getMemStore();
    }

    @Override
    protected PrefStore getPrefStore() {
        return (PrefStore) super.getPrefStore();
    }

    @Override
    public void logout() {
        // Cookies and auth info are cleared first, then quiz-course caches and table, then all
        // user data.
        FbCookieStore.getInstance().clear();
        DataSource.getInstance().clearAuthInfo();
        CourseLogic.getInstance().clearQuizCourseLocalCache();
        DataSource.getInstance().getDbStore().getQuizCourseTable().clear();
        DataSource.getInstance().clearAllUserData();

        // 登出后强制设置蓝笔
        FbPrefStore.getInstance().setLastTimeHighlightColorEnumIntValue(UbbSelectorPair.HighlightColor.BLUE.value());

        ((UniRuntime) UniRuntime.getInstance()).stopNotifyService();
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("action.account.logout");
        // After the logout broadcast, a kill-activity intent with the "all" target goes out
        // through the LocalBroadcastManager.
        KillActivityIntent killActivityIntent = new KillActivityIntent("all");
        LocalBroadcastManager.getInstance(UniApplication.getInstance())
                .sendBroadcast(killActivityIntent.getWrappedIntent());
    }
}
