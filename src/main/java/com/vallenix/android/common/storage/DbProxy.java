/*
 * Owns the app's SQLite database file and runs raw SQL against it for the table classes.
 * Subclasses list every table's CREATE statement and name. Creation runs the statements in order,
 * and an upgrade drops every named table before running them again. Queries bind their arguments
 * as strings and turn each cursor row into an object through a RowMapper, closing the cursor
 * however the query ends.
 */
package com.vallenix.android.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.L;

import java.util.ArrayList;
import java.util.List;

public abstract class DbProxy extends SQLiteOpenHelper {

    public static final String DB_NAME = "yuantiku_db";

    /**
     * These names feed the upgrade's DROP statements; a table created but missing from this list
     * is not dropped.
     */
    protected abstract String[] getAllTableName();

    /**
     * Run in array order, so a statement may rely on tables created earlier in the list.
     */
    protected abstract String[] getAllCreateTableStatement();

    /**
     * SQLiteOpenHelper compares this version with the stored one; a higher value triggers
     * onUpgrade.
     */
    protected DbProxy(int version) {
        super(FbApplication.getInstance(), DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // existing data is discarded: all tables are dropped and recreated
        dropAllTable(db);
        createAllTable(db);
    }

    private void createAllTable(SQLiteDatabase db) {
        L.d(this, "create all table");
        for (String sql : getAllCreateTableStatement()) {
            L.d(this, sql);
            db.execSQL(sql);
        }
    }

    private void dropAllTable(SQLiteDatabase db) {
        L.d(this, "drop all table");
        for (String tableName : getAllTableName()) {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            L.d(this, sql);
            db.execSQL(sql);
        }
    }

    public void clearTable(String tableName) {
        // Removes every row but keeps the table and its schema.
        String sql = "DELETE FROM " + tableName;
        update(sql);
    }

    public <T> List<T> query(String sql, RowMapper<T> mapper, Object... args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, toStringArgs(args));
            List<T> result = new ArrayList<T>();
            // A row whose mapper throws is logged and skipped, and a null from the mapper is
            // skipped too; the remaining rows still load. For example, three rows where the second
            // fails mapping yield a two-element list.
            while (cursor.moveToNext()) {
                T obj = null;
                try {
                    obj = mapper.mapRow(cursor);
                } catch (Exception e) {
                    L.e(this, "Fail to map row", e);
                }
                if (obj != null) {
                    result.add(obj);
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public <T> T queryForObject(String sql, RowMapper<T> mapper, Object... args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, toStringArgs(args));
            // Only the first row is mapped; null is returned when there are no rows or when
            // mapping fails.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    return mapper.mapRow(cursor);
                } catch (Exception e) {
                    L.e(this, "Fail to map row", e);
                }
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void update(String sql, Object... args) {
        SQLiteDatabase db = getWritableDatabase();
        // Arguments go to execSQL unconverted, whereas the query methods turn them into strings
        // first.
        db.execSQL(sql, args);
    }

    private String[] toStringArgs(Object... args) {
        String[] stringArgs;
        // No args yields null, so rawQuery binds nothing. Otherwise each arg goes through
        // String.valueOf; for example, (5, true) becomes {"5", "true"}.
        if (ArrayUtils.isEmpty(args)) {
            stringArgs = null;
        } else {
            stringArgs = new String[args.length];
            for (int i = 0; i < stringArgs.length; i++) {
                stringArgs[i] = String.valueOf(args[i]);
            }
        }

        return stringArgs;
    }

}
