/*
 * Stores an exercise's question types as one JSON int array per course and exercise, read back
 * whole and replaced whole.
 */
package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;

/**
 * The question types of an exercise in sheet order, per course.
 */
public class ExerciseQuestionTypeTable extends BaseDbTable {

	public static final String TABLE_NAME = "exercise_question_type";

	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, exercise_id INTEGER, json TEXT,"
			+ " PRIMARY KEY (course_id, exercise_id))";

	public ExerciseQuestionTypeTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * The order comes back as written because the types are kept as a single JSON array: [1, 1, 2]
	 * reads back as an int[3] in that order.
	 */
	public int[] getQuestionTypes(int courseId, int exerciseId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE course_id=? AND exercise_id=?", new RowMapper<int[]>() {
					@Override
					public int[] mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), int[].class);
					}
				}, courseId, exerciseId);
	}

	/**
	 * Overwrites the row for the pair, so a shorter array fully replaces a longer one.
	 */
	public void setQuestionTypes(int courseId, int exerciseId, int[] questionTypes) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (course_id, exercise_id, json) VALUES (?, ?, ?)",
				courseId, exerciseId, JsonMapper.writeValue(questionTypes));
	}
}
