/*
 * Reads the first two columns of the current row as ints into a Pair, so the query must select at
 * least two numeric columns.
 */
package com.vallenix.android.common.storage;

import android.database.Cursor;
import android.util.Pair;

public class IntegerPairRowMapper implements RowMapper<Pair<Integer, Integer>> {

    @Override
    public Pair<Integer, Integer> mapRow(Cursor cursor) throws Exception {
        return new Pair<Integer, Integer>(cursor.getInt(0), cursor.getInt(1));
    }

}
