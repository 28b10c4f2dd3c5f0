/*
 * Caches the CourseWithConfig array of each quiz as one JSON array per quiz id, written and read
 * whole through JsonMapper's array helpers.
 */
package com.vallenix.android.uni.storage.sensitive;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * The courses of each quiz, as loaded from the server.
 */
public class QuizCourseTable extends BaseDbTable {

	public static final String TABLE_NAME = "quiz_course";

	/**
	 * INTEGER PRIMARY KEY makes the quiz id the row key, so each quiz has at most one row.
	 */
	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (quiz_id INTEGER PRIMARY KEY, json TEXT)";

	public QuizCourseTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * jsonToArray is the read-side pair of the arrayToJson used by setCourses, so the two must
	 * keep the same format.
	 */
	public CourseWithConfig[] getCourses(int quizId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME + " WHERE quiz_id=?",
				new RowMapper<CourseWithConfig[]>() {
					@Override
					public CourseWithConfig[] mapRow(Cursor cursor) throws Exception {
						return JsonMapper.jsonToArray(cursor.getString(0), CourseWithConfig[].class);
					}
				}, quizId);
	}

	/**
	 * Replaces the quiz's whole array: storing three courses and then two leaves only the two.
	 */
	public void setCourses(int quizId, CourseWithConfig[] courses) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME + " (quiz_id, json) VALUES (?, ?)",
				quizId, JsonMapper.arrayToJson(courses));
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
