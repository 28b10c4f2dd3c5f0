/*
 * Stores the course-set switch JSON in the user data table under a single key, stamped with the
 * current course-set cache version, and reads it back as a JSONObject. Each isXxxOn check parses
 * that stored object and treats a key as on only when its string value is exactly "on". Whenever
 * the data can't be parsed, the key is absent, its value differs or reading it throws
 * JSONException, the switch counts as off.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.storage.DataTable;
import com.vallenix.android.uni.util.CacheUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

// 产品开关选项
public class SwitchLogic {
    /**
     * One fixed data-table key holds the whole switch object; clearCourseSetSwitch deletes it.
     */
    private static final String KEY_COURSE_SET_SWITCH = "course.set.switch";

    private static final String TALENT_SWITCH = "talent";
    private static final String LOTTERY_CARD_SWITCH = "lotteryCard";
    private static final String LOCK_SCREEN_SWITCH = "lockScreen";

    public static JSONObject getCourseSetSwitch() {
        // The read passes the current course-set version, the same value setCourseSetSwitch stamps
        // on write.
        String data = getDataTable().getDataWithExpiration(getKey(), -1L,
                getCurrentVersion(), getTypeToken());
        try {
            // Any exception while parsing the stored string is swallowed and yields null, which
            // each switch check reads as off.
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCourseSetSwitch(JSONObject courseSetSwitch) {
        // courseSetSwitch must be non-null because its toString is stored.
        DataWithExpiration<String> data = new DataWithExpiration<>(courseSetSwitch.toString(), getCurrentVersion());
        getDataTable().setDataWithExpiration(getKey(), data, getTypeToken());
    }

    public static void clearCourseSetSwitch() {
        getDataTable().delete(getKey());
    }

    /**
     * 人才计划
     */
    public static boolean isTalentOn() {
        JSONObject json = getCourseSetSwitch();
        if (json != null) {
            try {
                if (json.has(TALENT_SWITCH)) {
                    // A value such as "off", "ON" or "true" counts as off; only the exact string
                    // "on" turns it on.
                    return "on".equals(json.getString(TALENT_SWITCH));
                }
            } catch (JSONException e) {
                L.e(SwitchLogic.class, e);
            }

        }
        return false;
    }

    /**
     * 抽奖卡
     */
    public static boolean isLotteryCardOn() {
        JSONObject json = getCourseSetSwitch();
        if (json != null) {
            try {
                if (json.has(LOTTERY_CARD_SWITCH)) {
                    return "on".equals(json.getString(LOTTERY_CARD_SWITCH));
                }
            } catch (JSONException e) {
                L.e(SwitchLogic.class, e);
            }

        }
        return false;
    }

    /**
     * 锁屏
     */
    public static boolean isLockScreenOn() {
        JSONObject json = getCourseSetSwitch();
        if (json != null) {
            try {
                if (json.has(LOCK_SCREEN_SWITCH)) {
                    return "on".equals(json.getString(LOCK_SCREEN_SWITCH));
                }
            } catch (JSONException e) {
                L.e(SwitchLogic.class, e);
            }
        }
        return false;
    }

    private static String getKey() {
        return KEY_COURSE_SET_SWITCH;
    }

    private static DataTable getDataTable() {
        return DataSource.getInstance().getUserDataTable();
    }

    private static int getCurrentVersion() {
        // The version is looked up through CacheUtils with the course-set switch cache key from
        // CacheConst.
        return CacheUtils.getCourseSetCurrentVersion(getCacheKey());
    }

    private static String[] getCacheKey() {
        return CacheConst.KEY_COURSE_SET_SWITCH;
    }

    private static TypeToken<DataWithExpiration<String>> getTypeToken() {
        // An anonymous subclass lets Gson capture the full generic type
        // DataWithExpiration<String>.
        return new TypeToken<DataWithExpiration<String>>() {
        };
    }
}
