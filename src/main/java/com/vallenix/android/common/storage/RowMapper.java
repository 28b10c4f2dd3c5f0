/*
 * Turns the cursor's current row into one object; DbProxy logs and skips any row whose mapping
 * throws.
 */
package com.vallenix.android.common.storage;

import android.database.Cursor;

public interface RowMapper<T> {

    T mapRow(Cursor cursor) throws Exception;

}
