/*
 * Holds one JSON ExerciseReport per course and exercise, written by the report's own writeJson and
 * parsed back by JsonMapper. It also counts the stored reports across all courses.
 */
package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.IntegerRowMapper;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

/**
 * The report of each submitted exercise, per course.
 */
public class ExerciseReportTable extends BaseDbTable {

	public static final String TABLE_NAME = "exercise_report";

	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, exercise_id INTEGER, json TEXT,"
			+ " PRIMARY KEY (course_id, exercise_id))";

	public ExerciseReportTable() {
		super(UniDbProxy.getInstance());
	}

	public ExerciseReport getReport(int courseId, int exerciseId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE course_id=? AND exercise_id=?", new RowMapper<ExerciseReport>() {
					@Override
					public ExerciseReport mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), ExerciseReport.class);
					}
				}, courseId, exerciseId);
	}

	/**
	 * Replaces any report already stored for the pair, so a second report for the same exercise of
	 * the course overwrites the first.
	 */
	public void setReport(int courseId, int exerciseId, ExerciseReport report) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (course_id, exercise_id, json) VALUES (?, ?, ?)",
				courseId, exerciseId, report.writeJson());
	}

	/**
	 * Counts the rows of every course, since the query has no WHERE. COUNT(*) always yields one
	 * row, so an empty table gives 0 rather than no result.
	 */
	public int getReportCount() {
		return queryForObject("SELECT COUNT(*) FROM " + TABLE_NAME, new IntegerRowMapper());
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
