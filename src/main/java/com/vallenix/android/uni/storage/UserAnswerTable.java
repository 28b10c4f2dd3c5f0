/*
 * Declares the user_answer table, one JSON row per course and question, and binds it to the shared
 * UniDbProxy; it adds no queries of its own.
 */
package com.vallenix.android.uni.storage;

import com.vallenix.android.common.storage.BaseDbTable;

/**
 * The user's last answer to each question, per course.
 */
public class UserAnswerTable extends BaseDbTable {

	public static final String TABLE_NAME = "user_answer";

	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, question_id INTEGER, json TEXT,"
			+ " PRIMARY KEY (course_id, question_id))";

	public UserAnswerTable() {
		super(UniDbProxy.getInstance());
	}
}
