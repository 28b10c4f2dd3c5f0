/*
 * Wires the app's concrete stores into the inherited data-source framework and defines what each
 * clearing call removes. init installs the single instance and must run before getInstance, which
 * only casts whatever the base class holds. The store getters hand back each store's own
 * singleton.
 */
package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.uni.storage.DataTable;

/**
 * @Title: DataSource
 * @Description: 数据接口服务
 */
public class DataSource extends FbDataSource {

    private DataSource() {
    }

    /**
     * Locks on the base class, which owns the shared field, so racing callers create at most one
     * instance.
     */
    public static void init() {
        if (me == null) {
            synchronized (FbDataSource.class) {
                if (me == null) {
                    me = new DataSource();
                }
            }
        }
    }

    @Override
    public void clearAuthInfo() {
        getMemStore().setLoginUser(null);
        getMemStore().setLoginUserInfo(null);
        getPrefStore().clearAuthInfo();
    }

    @Override
    public void clearUserCache() {
        getMemStore().clearMemCache();
        getDbStore().getUserDataTable().clear();
    }

    /**
     * Clears everything clearUserCache does, then also drops cached course versions both in memory
     * and in their table, plus the stored user and settings. Login data itself is removed by
     * clearAuthInfo.
     */
    @Override
    public void clearAllUserData() {
        clearUserCache();
        getMemStore().clearCacheVersionCache();
        getPrefStore().clearUser();
        getPrefStore().clearSettingInfo();
    }

    public static DataSource getInstance() {
        return (DataSource) FbDataSource.getInstance();
    }

    @Override
    public MemStore getMemStore() {
        return MemStore.getInstance();
    }

    @Override
    public PrefStore getPrefStore() {
        return PrefStore.getInstance();
    }

    @Override
    public DbStore getDbStore() {
        return DbStore.getInstance();
    }

    @Override
    public ImageLocalCache imageLocalCache() {
        return ImageLocalCache.getInstance();
    }

    @Override
    public FbBitmapCache bitmapCache() {
        return BitmapCache.getInstance();
    }

    public DataTable getCommonDataTable() {
        return getDbStore().getCommonDataTable();
    }

    public DataTable getUserDataTable() {
        return getDbStore().getUserDataTable();
    }
}
