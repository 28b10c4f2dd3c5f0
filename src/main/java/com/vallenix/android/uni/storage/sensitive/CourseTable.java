/*
 * Declares the course table, one JSON row per course id, for UniDbProxy to create; this class adds
 * no queries of its own.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * Courses by id.
 */
public class CourseTable extends BaseDbTable {

	public static final String TABLE_NAME = "course";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, json TEXT, PRIMARY KEY (course_id))";

	public CourseTable() {
		super(UniDbProxy.getInstance());
	}
}
