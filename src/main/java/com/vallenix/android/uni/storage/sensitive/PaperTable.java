/*
 * Declares the paper table, one JSON row per course and paper id, for UniDbProxy to create; the
 * class adds no queries.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * Papers by id, per course.
 */
public class PaperTable extends BaseDbTable {

	public static final String TABLE_NAME = "paper";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, paper_id INTEGER, json TEXT, PRIMARY KEY (course_id, paper_id))";

	public PaperTable() {
		super(UniDbProxy.getInstance());
	}
}
