package com.vallenix.android.uni.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.data.profile.QuizRange;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's preferences, for uni and truman alike. Device values sit in the common file; the
 * logged-in user's data in the user file (clearUser); the course and quiz choices in the setting
 * file (clearSettingInfo). The account part is truman's PrefStore's.
 */
public class PrefStore extends FbPrefStore {
    private static volatile PrefStore me;

    private static final String PREF_SETTING = "setting";

    // common
    private static final String KEY_CONFIG_FILE_NAME = "config.file.name";
    private static final String KEY_CITY_INITED = "city.inited";
    private static final String KEY_VENDOR_ACTIVE_FOR_STATISTICS = "vendor.active.for.statistics";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LAST_TIME_CHECK_CLIENT_UPDATE = "last.time.check.client.update";
    private static final String KEY_TIP_SHOWED = "tip.showed.";
    private static final String KEY_ALARMS = "alarms";
    private static final String KEY_LIVE_ALARM = "live.alarm";
    private static final String KEY_LIVE_ALARM_SYNC_DAY = "live.alarm.sync.day";
    private static final String KEY_REGISTER_COUNT = "register.count";
    private static final String KEY_REGISTER_START_TIMESTAMP = "register.start.timestamp";

    // user
    private static final String KEY_LOGIN_USER = "login.user";
    private static final String KEY_LOGIN_USER_INFO = "login.user.info";
    private static final String KEY_COURSE_SET_LIST = "course.set.list";
    private static final String KEY_LAST_TIME_HOME_SYNC = "last.time.home.sync";
    private static final String KEY_LAST_COUNT_DOWN = "last.count.down";
    private static final String KEY_PHASE_TO_ACTIVE = "phase.to.active.";
    private static final String KEY_IS_REMINDED = "is.reminded";

    // setting
    private static final String KEY_CURRENT_COURSE_ID = "current.course.id";
    private static final String KEY_CURRENT_COURSE_SET_ID = "current.course.set.id";
    private static final String KEY_QUIZ_RANGE = "quiz.range";
    private static final String KEY_COURSE_CATEGORY_ID = "course.category.id.";

    public static PrefStore getInstance() {
        if (me == null) {
            synchronized (PrefStore.class) {
                if (me == null) {
                    me = new PrefStore();
                }
            }
        }
        return me;
    }

    private PrefStore() {
    }

    /**
     * The account part (account name, password, partner account) is kept by truman's PrefStore.
     */
    private static com.vallenix.truman.datasource.PrefStore account() {
        return com.vallenix.truman.datasource.PrefStore.getInstance();
    }

    private SharedPreferences settingPreference() {
        return FbApplication.getInstance().getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
    }

    // -----------------
    // clearing
    // -----------------

    /**
     * Forgets who is logged in and the password; the account name stays for the next login.
     */
    public void clearAuthInfo() {
        userPreference().edit().remove(KEY_LOGIN_USER).remove(KEY_LOGIN_USER_INFO).commit();
        account().setUserPassword("");
        account().setIsSsoAccount(false);
    }

    public void clearUser() {
        userPreference().edit().clear().commit();
    }

    public void clearSettingInfo() {
        settingPreference().edit().clear().commit();
    }

    // -----------------
    // config, device
    // -----------------

    /**
     * The assets file AppConfig reads, "config.json" until a learning phase picks another.
     */
    public String getConfigFileName() {
        return commonPreference().getString(KEY_CONFIG_FILE_NAME, "config.json");
    }

    public void setConfigFileName(String fileName) {
        commonPreference().edit().putString(KEY_CONFIG_FILE_NAME, fileName).commit();
    }

    /**
     * True once the bundled city list is in the Place table.
     */
    public boolean isCityInited() {
        return commonPreference().getBoolean(KEY_CITY_INITED, false);
    }

    public void setCityInited() {
        commonPreference().edit().putBoolean(KEY_CITY_INITED, true).commit();
    }

    /**
     * Null until an activation is reported.
     */
    public String getVendorActiveForStatistics() {
        return commonPreference().getString(KEY_VENDOR_ACTIVE_FOR_STATISTICS, null);
    }

    public void setVendorActiveForStatistics(String vendor) {
        commonPreference().edit().putString(KEY_VENDOR_ACTIVE_FOR_STATISTICS, vendor).commit();
    }

    /**
     * Null until the server's version info is stored.
     */
    public VersionInfo getVersionInfo() {
        try {
            return getJsonValueFromCommon(KEY_VERSION, VersionInfo.class);
        } catch (JsonException e) {
            L.e(this, e);
        }
        return null;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        innerSaveJson(commonPreference(), KEY_VERSION, versionInfo);
    }

    public void setLastTimeCheckClientUpdate(long time) {
        commonPreference().edit().putLong(KEY_LAST_TIME_CHECK_CLIENT_UPDATE, time).commit();
    }

    public boolean isTipShowed(String tip) {
        return commonPreference().getBoolean(KEY_TIP_SHOWED + tip, false);
    }

    public void setTipShowed(String tip) {
        commonPreference().edit().putBoolean(KEY_TIP_SHOWED + tip, true).commit();
    }

    public void resetTipShowed(String tip) {
        commonPreference().edit().remove(KEY_TIP_SHOWED + tip).commit();
    }

    public int getRegisterCount() {
        return commonPreference().getInt(KEY_REGISTER_COUNT, 0);
    }

    /**
     * 0 when no registration was started.
     */
    public long getRegisterStartTimestamp() {
        return commonPreference().getLong(KEY_REGISTER_START_TIMESTAMP, 0);
    }

    // -----------------
    // alarms
    // -----------------

    /**
     * Null when no list was ever stored.
     */
    public List<AlarmInfo> getAlarmsStored() {
        String json = commonPreference().getString(KEY_ALARMS, null);
        return json == null ? null : JsonMapper.jsonToList(json, new TypeToken<List<AlarmInfo>>() {
        });
    }

    /**
     * The stored list, or a new empty one.
     */
    public List<AlarmInfo> getAlarms() {
        List<AlarmInfo> alarms = getAlarmsStored();
        return alarms == null ? new ArrayList<AlarmInfo>() : alarms;
    }

    public void setAlarms(List<AlarmInfo> alarms) {
        innerSaveJson(commonPreference(), KEY_ALARMS, alarms);
    }

    /**
     * Whether live classes get reminder alarms; off until the user turns it on.
     */
    public boolean isLiveAlarmOpen() {
        return commonPreference().getBoolean(KEY_LIVE_ALARM, false);
    }

    public void setLiveAlarm(boolean open) {
        commonPreference().edit().putBoolean(KEY_LIVE_ALARM, open).commit();
    }

    /**
     * True when the live alarms were synced today (local date).
     */
    public boolean isLiveAlarmSyncToday() {
        return today().equals(commonPreference().getString(KEY_LIVE_ALARM_SYNC_DAY, ""));
    }

    public void setLiveAlarmSyncToday(boolean synced) {
        if (synced) {
            commonPreference().edit().putString(KEY_LIVE_ALARM_SYNC_DAY, today()).commit();
        } else {
            commonPreference().edit().remove(KEY_LIVE_ALARM_SYNC_DAY).commit();
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // -----------------
    // account
    // -----------------

    public String getUserAccount() {
        return account().getUserAccount();
    }

    public void setUserAccount(String account) {
        account().setUserAccount(account);
    }

    /**
     * The password as sent to the server, RSA-encrypted; "" when none is kept.
     */
    public String getUserPassword() {
        return account().getUserPassword();
    }

    public void setUserPassword(String password) {
        account().setUserPassword(password);
    }

    public boolean isSsoAccount() {
        return account().isSsoAccount();
    }

    public void setIsSsoAccount(boolean isSsoAccount) {
        account().setIsSsoAccount(isSsoAccount);
    }

    // -----------------
    // user
    // -----------------

    /**
     * Null when nobody is logged in.
     */
    public User getLoginUser() {
        try {
            return getJsonValueFromUser(KEY_LOGIN_USER, User.class);
        } catch (JsonException e) {
            L.e(this, e);
        }
        return null;
    }

    public void setLoginUser(User user) {
        setJsonToUser(KEY_LOGIN_USER, user);
    }

    public UserInfo getLoginUserInfo() {
        try {
            return getJsonValueFromUser(KEY_LOGIN_USER_INFO, UserInfo.class);
        } catch (JsonException e) {
            L.e(this, e);
        }
        return null;
    }

    public void setLoginUserInfo(UserInfo userInfo) {
        setJsonToUser(KEY_LOGIN_USER_INFO, userInfo);
    }

    /**
     * The course sets as JSON, null until stored.
     */
    public String getCourseSetList() {
        return userPreference().getString(KEY_COURSE_SET_LIST, null);
    }

    public void setCourseSetList(String courseSetList) {
        userPreference().edit().putString(KEY_COURSE_SET_LIST, courseSetList).commit();
    }

    /**
     * 0 when home has not been synced since the last login.
     */
    public long getLastTimeHomeSync() {
        return userPreference().getLong(KEY_LAST_TIME_HOME_SYNC, 0);
    }

    public void setLastTimeHomeSync(long time) {
        userPreference().edit().putLong(KEY_LAST_TIME_HOME_SYNC, time).commit();
    }

    /**
     * The exam countdown last shown, -1 when none was.
     */
    public int getLastCountDown() {
        return userPreference().getInt(KEY_LAST_COUNT_DOWN, -1);
    }

    public void setLastCountDown(int countDown) {
        userPreference().edit().putInt(KEY_LAST_COUNT_DOWN, countDown).commit();
    }

    /**
     * Whether the user is to be activated in the phase of this course set; true unless the server
     * said otherwise at login.
     */
    public boolean getPhaseToActive(int courseSetId) {
        return userPreference().getBoolean(KEY_PHASE_TO_ACTIVE + courseSetId, true);
    }

    public void setPhaseToActive(int courseSetId, boolean active) {
        userPreference().edit().putBoolean(KEY_PHASE_TO_ACTIVE + courseSetId, active).commit();
    }

    /**
     * True while the user, active in the phase of this course set, has not yet been reminded to
     * complete the info of a new phase.
     */
    public boolean isNeedRemind(int courseSetId) {
        return !userPreference().getBoolean(KEY_IS_REMINDED, false) && getPhaseToActive(courseSetId);
    }

    public void setIsReminded(boolean reminded) {
        userPreference().edit().putBoolean(KEY_IS_REMINDED, reminded).commit();
    }

    // -----------------
    // setting
    // -----------------

    /**
     * 0 until a course is chosen.
     */
    public int getCurrentCourseId() {
        return settingPreference().getInt(KEY_CURRENT_COURSE_ID, 0);
    }

    public void setCurrentCourseId(int courseId) {
        settingPreference().edit().putInt(KEY_CURRENT_COURSE_ID, courseId).commit();
    }

    /**
     * -1 until a course set is chosen.
     */
    public int getCurrentCourseSetId() {
        return settingPreference().getInt(KEY_CURRENT_COURSE_SET_ID, -1);
    }

    public void setCurrentCourseSetId(int courseSetId) {
        settingPreference().edit().putInt(KEY_CURRENT_COURSE_SET_ID, courseSetId).commit();
    }

    /**
     * The category chosen in this course, 0 when none is.
     */
    public int getCourseCategoryId(int courseId) {
        return settingPreference().getInt(KEY_COURSE_CATEGORY_ID + courseId, 0);
    }

    /**
     * Null until stored.
     */
    public QuizRange getQuizRange() {
        String json = settingPreference().getString(KEY_QUIZ_RANGE, null);
        try {
            return json == null ? null : JsonMapper.parseJsonObject(json, QuizRange.class);
        } catch (JsonException e) {
            L.e(this, e);
        }
        return null;
    }

    public void setQuizRange(QuizRange quizRange) {
        innerSaveJson(settingPreference(), KEY_QUIZ_RANGE, quizRange);
    }
}
