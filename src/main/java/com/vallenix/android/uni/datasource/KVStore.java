/*
 * Stores small string and integer values, such as counters, as rows of the ApiResultCache table,
 * optionally scoped to the logged-in user by folding the user id into the key. Each read or write
 * opens a DAO through DbHelper and finds the row by its key column. A read then returns the row's
 * content; a write saves it with a fresh modification time. Failures are printed and returned as
 * an empty string, zero or false rather than thrown. increase is a getInt followed by a set.
 */
package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.storage.table.ApiResultCache;
import com.vallenix.truman.datasource.DbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.Date;

public class KVStore {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static KVStore instance = new KVStore();
    private static final String LOG_TAG = KVStore.class.getName();

    public static final String KEY_RATE_COUNT = "rate.count";
    public static final String KEY_VIDEO_PLAY_SUCC_COUNT = "video.play.count";
    public static final String KEY_GUIDE_RATE_CANCEL_COUNT = "guide.rate.cancel.count";
    public static final String KEY_QUESTION_SUCC_COUNT = "question.succ.count";
    public static final String KEY_SHARE_COUNT = "share.count";

    public static KVStore getInstance() {
        return instance;
    }

    public String get(String key) {
        return get(key, true);
    }

    /**
     * With user true, the user id is fetched first. If no one is logged in, the NotLoginException
     * is caught and an empty string is returned, so a missing login and a missing key look the
     * same to the caller.
     */
    public String get(String key, boolean user) {
        int uid = 0;
        try {
            if (user) {
                uid = UserLogic.getInstance().getUserId();
            }
            RuntimeExceptionDao<ApiResultCache, Integer> dao = DbHelper.createDao(ApiResultCache.class);
            if (user) {
                key = ApiResultCache.composeKey(key, uid);
            }
            ApiResultCache apiResult = dao.queryBuilder().where().eq("key", key).queryForFirst();
            if (apiResult != null) {
                return apiResult.getContent();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getInt(String key) {
        return getInt(key, true);
    }

    /**
     * Reads the value twice, once to test for empty and once to parse. Any failure is logged and
     * yields 0: a stored "7" gives 7, while "abc" or an absent key gives 0.
     */
    public int getInt(String key, boolean user) {
        int value = 0;
        try {
            if (!StringUtils.isEmpty(get(key, user))) {
                value = Integer.valueOf(get(key, user));
            }
        } catch (Exception e) {
            L.e(LOG_TAG, "key: " + key + "  " + e.getMessage());
        }
        return value;
    }

    public boolean set(String key, int value) {
        return set(key, value, true);
    }

    public boolean set(String key, int value, boolean user) {
        return set(key, String.valueOf(value), user);
    }

    public boolean set(String key, String value) {
        return set(key, value, true);
    }

    public boolean set(String key, String value, boolean user) {
        int uid = 0;
        try {
            if (user) {
                uid = UserLogic.getInstance().getUserId();
            }
            RuntimeExceptionDao<ApiResultCache, Integer> dao = DbHelper.createDao(ApiResultCache.class);
            if (user) {
                key = ApiResultCache.composeKey(key, uid);
            }
            ApiResultCache apiResult = dao.queryBuilder().where().eq("key", key).queryForFirst();
            // Reusing a found row keeps its id, so createOrUpdate updates it instead of inserting
            // a second row for the same key.
            if (apiResult == null) {
                apiResult = new ApiResultCache();
                apiResult.setKey(key);
            }
            apiResult.setContent(value);
            apiResult.setMtime(new Date());
            dao.createOrUpdate(apiResult);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean increase(String key) {
        return increase(key, true);
    }

    /**
     * A stored "2" becomes 3. An absent or unparsable value counts as 0 and becomes 1.
     */
    public boolean increase(String key, boolean user) {
        int value = getInt(key, user);
        return set(key, ++value, user);
    }
}
