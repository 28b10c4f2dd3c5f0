/*
 * Keeps one JSON ExerciseLocalData per exercise and question, with no course in the key; the value
 * is written whole on each save and removed an exercise at a time.
 */
package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.question.ExerciseLocalData;

/**
 * What the user keeps on the device while answering: excluded options and scratch paper, per
 * exercise and question.
 */
public class ExerciseLocalDataTable extends BaseDbTable {

	public static final String TABLE_NAME = "exercise_local_data";

	/**
	 * Keyed by exercise and question only, so the same question in two exercises lives in two
	 * separate rows.
	 */
	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (exercise_id INTEGER, question_id INTEGER, json TEXT,"
			+ " PRIMARY KEY (exercise_id, question_id))";

	public ExerciseLocalDataTable() {
		super(UniDbProxy.getInstance());
	}

	public ExerciseLocalData getData(int exerciseId, int questionId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE exercise_id=? AND question_id=?", new RowMapper<ExerciseLocalData>() {
					@Override
					public ExerciseLocalData mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), ExerciseLocalData.class);
					}
				}, exerciseId, questionId);
	}

	/**
	 * Replaces the row for the pair, so the stored value is always the last data written; nothing
	 * is merged with the old JSON.
	 */
	public void setData(int exerciseId, int questionId, ExerciseLocalData data) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (exercise_id, question_id, json) VALUES (?, ?, ?)",
				exerciseId, questionId, JsonMapper.writeValue(data));
	}

	/**
	 * Drops the rows of every question of the exercise in one statement; an exercise with no rows
	 * is left as it is.
	 */
	public void deleteData(int exerciseId) {
		update("DELETE FROM " + TABLE_NAME + " WHERE exercise_id=?", exerciseId);
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
