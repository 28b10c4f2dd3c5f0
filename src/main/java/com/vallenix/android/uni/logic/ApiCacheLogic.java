/*
 * Stores raw API response strings in the ApiResultCache table and reads them back, using a key
 * that can be scoped to the logged-in user. Typed reads parse the stored JSON. Reads and writes
 * both look up a row by its key column. A write updates the content and mtime of the matching row,
 * or creates the row if none exists. A database error or a missing login makes get return null and
 * set return false instead of throwing.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.storage.table.ApiResultCache;
import com.vallenix.truman.datasource.DbHelper;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 接口存缓(如jsonstring)
 */
public class ApiCacheLogic extends BaseLogic {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ApiCacheLogic instance;
    private static final String LOG_TAG = ApiCacheLogic.class.getName();

    public static ApiCacheLogic getInstance() {
        if (instance == null) {
            synchronized (ApiCacheLogic.class) {
                if (instance == null) {
                    instance = new ApiCacheLogic();
                }
            }
        }
        return instance;
    }

    /** 广告位配置 */
    public final static String KEY_AD_LAUNCHER = "ad.launcher";

    /** Banner配置 */
    public final static String KEY_BANNER = "banner";

    /** 全部讲座接口最新返回 */
    public final static String KEY_LECTURE_ALL = "lecture.all";

    /** 我的讲座接口最新返回 */
    public final static String KEY_LECTURE_MINE = "lecture.mine";

    /** 物流最新状态 */
    public final static String KEY_LOGISTICS_LAST = "logistics.last";

    public String get(String key) {
        return get(key, false);
    }

    /**
     * When currUser is true, ApiResultCache.composeKey combines the key with the logged-in user's
     * id, so each user has separate entries. When it is false, the key is used as given.
     */
    public String get(String key, boolean currUser) {
        try {
            int currUid = 0;
            if (currUser) {
                currUid = UserLogic.getInstance().getUserId();
            }

            RuntimeExceptionDao<ApiResultCache, Integer> dao = DbHelper.createDao(ApiResultCache.class);
            String s = currUser ? ApiResultCache.composeKey(key, currUid) : key;
            // queryForFirst returns only the first row whose key column matches the lookup key.
            ApiResultCache apiResult = dao.queryBuilder().where().eq("key", s).queryForFirst();
            if (apiResult != null) {
                return apiResult.getContent();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
        // Reached when no row matches, when no user is logged in, or after an SQLException.
        return null;
    }

    public <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, false);
    }

    /**
     * An empty or missing cached string yields null rather than being passed to the JSON parser.
     */
    public <T> T get(String key, Class<T> clazz, boolean currUser) {
        String content = get(key, currUser);
        return StringUtils.isEmpty(content) ? null : JsonMapper.getDeserializer().fromJson(content, clazz);
    }

    /**
     * The TypeToken carries the element type, so the cached JSON array is parsed into a List of T.
     * Returns null when nothing is cached.
     */
    public <T> List<T> getList(String key, TypeToken<List<T>> typeToken, boolean currUser) {
        String json = get(key, currUser);
        return StringUtils.isEmpty(json) ? null : JsonMapper.jsonToList(json, typeToken);
    }

    public boolean set(String key, String content) {
        return set(key, content, false);
    }

    /**
     * Looks up the existing row for the key first, so writing the same key again replaces that
     * row's content instead of adding a second row.
     */
    public boolean set(String key, String content, boolean currUser) {
        try {
            int currUid = 0;
            if (currUser) {
                currUid = UserLogic.getInstance().getUserId();
            }

            RuntimeExceptionDao<ApiResultCache, Integer> dao = DbHelper.createDao(ApiResultCache.class);
            if (currUser) {
                // Reassigning the parameter makes the lookup, the new row's key and the stored key
                // all use the composed form.
                key = ApiResultCache.composeKey(key, currUid);
            }
            ApiResultCache apiResult = dao.queryBuilder().where().eq("key", key).queryForFirst();
            if (apiResult == null) {
                apiResult = new ApiResultCache();
                apiResult.setKey(key);
            }
            apiResult.setContent(content);
            apiResult.setMtime(new Date());
            // Inserts the new row, or updates the one found by the query; mtime records the time
            // of this write.
            dao.createOrUpdate(apiResult);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
        // Reached only after a caught SQLException or NotLoginException.
        return false;
    }

}
