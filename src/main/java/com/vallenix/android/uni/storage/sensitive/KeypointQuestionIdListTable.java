/*
 * Declares a table of one JSON value per course and keypoint id, created through UniDbProxy; the
 * class adds no reads or writes.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * The question ids of a keypoint, per course.
 */
public class KeypointQuestionIdListTable extends BaseDbTable {

	public static final String TABLE_NAME = "keypoint_question_id_list";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, keypoint_id INTEGER, json TEXT, PRIMARY KEY (course_id, keypoint_id))";

	public KeypointQuestionIdListTable() {
		super(UniDbProxy.getInstance());
	}
}
