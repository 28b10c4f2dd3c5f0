/*
 * Creates and upgrades the app's SQLite database through OrmLite and gives static helpers for
 * DAOs, JSON encoding and the per-user download lookup. init must run once before getInstance or
 * createDao, since both read the static instance it sets. Fresh installs create every table in
 * classes; upgrades replay one step per version between the old and new numbers. UniDbProxy gets
 * its onCreate or onUpgrade call before this helper's own tables are handled.
 */
package com.vallenix.truman.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.storage.UniDbProxy;
import com.vallenix.android.uni.storage.table.ApiResultCache;
import com.vallenix.android.uni.storage.table.Place;
import com.vallenix.truman.table.EpisodeBean;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.table.PlayProgress;
import com.vallenix.truman.table.UserNameBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DbHelper extends OrmLiteSqliteOpenHelper {

    private final static String TAG = "DbHelper";
    public final static String DB_NAME = "yuantiku_db";
    /**
     * Raising this number makes onUpgrade run a step for each new version, so a new table also
     * needs a case there and an entry in classes.
     */
    public final static int VERSION = 26;

    private static DbHelper me;

    /**
     * Tables created on a fresh install; this list must stay in step with the tables the upgrade
     * cases create.
     */
    private static Class[] classes = new Class[] { EpisodeDownloadBean.class,
        UserNameBean.class,PlayProgress.class, ApiResultCache.class, Place.class,EpisodeBean.class};

    public static DbHelper getInstance() {
        return me;
    }

    public static void init(Context context) {
        if (me == null) {
            me = new DbHelper(context);
        }
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        L.d(TAG, "DbHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        L.d(TAG, "onCreate");

        UniDbProxy.getInstance().onCreate(database);

        // A failure on one table is printed and the loop goes on with the rest.
        for (Class clz : classes) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, clz);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        L.d(TAG, "onUpgrade");

        UniDbProxy.getInstance().onUpgrade(database, oldVersion, newVersion);

        // Each version past the old one runs its step once, in order. From version 22 to 26, cases
        // 23, 24, 25 and 26 run; versions with no case do nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
            case 21:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, EpisodeDownloadBean.class);
                    TableUtils.createTableIfNotExists(connectionSource, UserNameBean.class);
                    TableUtils.createTableIfNotExists(connectionSource, PlayProgress.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    // Dropping before recreating discards every stored download row at this step.
                    TableUtils.dropTable(connectionSource, EpisodeDownloadBean.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, EpisodeDownloadBean.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 24:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, ApiResultCache.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, Place.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 26:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, EpisodeBean.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * The cast is unchecked, so the caller's type parameters must fit clz; calling before init
     * fails because me is still null.
     */
    public static <T, ID> RuntimeExceptionDao<T, ID> createDao(Class clz) {
        RuntimeExceptionDao<T, ID> dao = (RuntimeExceptionDao<T, ID>) me.getRuntimeExceptionDao(clz);
        return dao;
    }

    public static String encode(Object object) {
        return JsonMapper.getDeserializer().toJson(object);
    }

    public static <T> T decode(String json, Class<T> clazz) {
        return JsonMapper.getDeserializer().fromJson(json, clazz);
    }

    /**
     * Matches rows on the logged-in user's id and the episode id, and returns the first match. It
     * returns null when there is no row, on a SQL error, or when no user is logged in.
     */
    public static EpisodeDownloadBean queryDownload(
            RuntimeExceptionDao<EpisodeDownloadBean, Integer> dao, int episodeId) {
        try {
            int uid = UserLogic.getInstance().getUserId();
            return dao.queryBuilder().where().eq("uid", uid).and().eq("episodeId", episodeId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
        return null;
    }

}
