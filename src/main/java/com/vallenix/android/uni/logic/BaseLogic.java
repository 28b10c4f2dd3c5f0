/*
 * Base class for the app's logic singletons. It binds the inherited FbLogic accessors to
 * UniApplication and the shared DataSource, so subclasses reach the memory, preference and
 * database stores through one DataSource instance.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.logic.FbLogic;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.DbStore;
import com.vallenix.android.uni.datasource.MemStore;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.storage.DataTable;

public class BaseLogic extends FbLogic {
    @Override
    protected UniApplication getApp() {
        return UniApplication.getInstance();
    }

    @Override
    protected DataSource getDatasource() {
        return DataSource.getInstance();
    }

    @Override
    protected MemStore getMemStore() {
        return getDatasource().getMemStore();
    }

    @Override
    protected PrefStore getPrefStore() {
        return getDatasource().getPrefStore();
    }

    @Override
    protected DbStore getDbStore() {
        return getDatasource().getDbStore();
    }

    /**
     * The user data table comes from the same shared DataSource as the store accessors above.
     */
    protected DataTable getUserDataTable() {
        return getDatasource().getUserDataTable();
    }

    protected FbActivity getCurrentActivity() {
        return UniRuntime.getInstance().getCurrentActivity();
    }

    /**
     * 获取当前用户id，如果未登录，返回默认值0
     */
    protected int getCurrentUserId() {
        // A caught NotLoginException leaves id at 0, so callers get 0 instead of an exception when
        // nobody is logged in.
        int id = 0;
        try {
            id = UserLogic.getInstance().getUserId();
        } catch (NotLoginException ignored) {}
        return id;
    }

}
