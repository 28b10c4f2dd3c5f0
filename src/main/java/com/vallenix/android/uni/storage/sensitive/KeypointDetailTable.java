/*
 * Declares a table of one JSON value per course and keypoint id, created through UniDbProxy; the
 * class defines no queries of its own.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * Keypoint details by keypoint id, per course.
 */
public class KeypointDetailTable extends BaseDbTable {

	public static final String TABLE_NAME = "keypoint_detail";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, keypoint_id INTEGER, json TEXT, PRIMARY KEY (course_id, keypoint_id))";

	public KeypointDetailTable() {
		super(UniDbProxy.getInstance());
	}
}
