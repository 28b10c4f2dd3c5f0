/*
 * Maps a row to the int in its first column; any further columns are ignored.
 */
package com.vallenix.android.common.storage;

import android.database.Cursor;

public class IntegerRowMapper implements RowMapper<Integer> {

    @Override
    public Integer mapRow(Cursor cursor) throws Exception {
        return cursor.getInt(0);
    }

}
