/*
 * Base for table helpers that forwards queries, updates and table clears to a shared DbProxy and
 * brackets writes in transactions on its writable database.
 */
package com.vallenix.android.common.storage;

import com.vallenix.android.common.util.L;

import java.util.List;

public abstract class BaseDbTable {

    private DbProxy dbProxy;

    public BaseDbTable(DbProxy dbProxy) {
        this.dbProxy = dbProxy;
    }

    public <T> List<T> query(String sql, RowMapper<T> mapper, Object... args) {
        return dbProxy.query(sql, mapper, args);
    }

    public <T> T queryForObject(String sql, RowMapper<T> mapper, Object... args) {
        return dbProxy.queryForObject(sql, mapper, args);
    }

    public void update(String sql, Object... args) {
        dbProxy.update(sql, args);
    }

    public void clear(String tableName) {
        dbProxy.clearTable(tableName);
    }

    /**
     * Must be paired with endWriteTransaction on the same thread; statements run between the two
     * are committed or rolled back together.
     */
    public void beginWriteTransaction() {
        dbProxy.getWritableDatabase().beginTransaction();
    }

    /**
     * With success false the transaction ends without being marked successful, so SQLite rolls its
     * changes back. An exception while ending is logged, not thrown.
     */
    public void endWriteTransaction(boolean success) {
        try {
            if (success) {
                dbProxy.getWritableDatabase().setTransactionSuccessful();
            }
            dbProxy.getWritableDatabase().endTransaction();
        } catch (Exception e) {
            L.e(this, e);
        }
    }

}
