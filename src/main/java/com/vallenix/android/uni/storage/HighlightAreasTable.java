/*
 * Saves one JSON HighlightAreas per exercise, question and UBB view index, taking all three key
 * values from the object itself. An exercise's highlights are dropped in one statement.
 */
package com.vallenix.android.uni.storage;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.json.JsonMapper;

/**
 * The text the user highlighted while answering, per exercise, question and UBB view of the
 * question.
 */
public class HighlightAreasTable extends BaseDbTable {

	public static final String TABLE_NAME = "highlight_areas";

	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (exercise_id INTEGER, question_id INTEGER, ubb_index INTEGER, json TEXT,"
			+ " PRIMARY KEY (exercise_id, question_id, ubb_index))";

	public HighlightAreasTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * A second save for the same exercise, question and view index replaces the first; the object
	 * is stored whole, key fields included.
	 */
	public void setHighlightAreas(HighlightAreas highlightAreas) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (exercise_id, question_id, ubb_index, json) VALUES (?, ?, ?, ?)",
				highlightAreas.getExerciseId(), highlightAreas.getQuestionId(),
				highlightAreas.getUbbIndex(), JsonMapper.writeValue(highlightAreas));
	}

	/**
	 * Removes the highlights of all questions and views of the exercise.
	 */
	public void deleteHighlightAreas(int exerciseId) {
		update("DELETE FROM " + TABLE_NAME + " WHERE exercise_id=?", exerciseId);
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
