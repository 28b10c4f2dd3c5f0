/*
 * Declares the note table, one JSON row per course and question, for UniDbProxy to create; the
 * class adds no queries of its own.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * The user's notes by question, per course.
 */
public class NoteTable extends BaseDbTable {

	public static final String TABLE_NAME = "note";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, question_id INTEGER, json TEXT, PRIMARY KEY (course_id, question_id))";

	public NoteTable() {
		super(UniDbProxy.getInstance());
	}
}
