/*
 * Declares the law table, one JSON row per course and law id, for UniDbProxy to create; no queries
 * are defined here.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * Laws by id, per course.
 */
public class LawTable extends BaseDbTable {

	public static final String TABLE_NAME = "law";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, law_id INTEGER, json TEXT, PRIMARY KEY (course_id, law_id))";

	public LawTable() {
		super(UniDbProxy.getInstance());
	}
}
