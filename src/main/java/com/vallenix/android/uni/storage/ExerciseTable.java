/*
 * Keeps one JSON Exercise per course and exercise, serialized by the exercise's writeJson and
 * parsed back by JsonMapper, so those two must agree on the format.
 */
package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.question.Exercise;

/**
 * The local copy of each exercise, with the user's answers, per course.
 */
public class ExerciseTable extends BaseDbTable {

	public static final String TABLE_NAME = "exercise";

	/**
	 * The composite key lets the same exercise id appear under different courses as separate rows.
	 */
	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, exercise_id INTEGER, json TEXT,"
			+ " PRIMARY KEY (course_id, exercise_id))";

	public ExerciseTable() {
		super(UniDbProxy.getInstance());
	}

	public Exercise getExercise(int courseId, int exerciseId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE course_id=? AND exercise_id=?", new RowMapper<Exercise>() {
					@Override
					public Exercise mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), Exercise.class);
					}
				}, courseId, exerciseId);
	}

	/**
	 * The row is chosen by the ids passed in, not by anything read from the exercise, so a wrong
	 * id files it under another exercise.
	 */
	public void setExercise(int courseId, int exerciseId, Exercise exercise) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (course_id, exercise_id, json) VALUES (?, ?, ?)",
				courseId, exerciseId, exercise.writeJson());
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
