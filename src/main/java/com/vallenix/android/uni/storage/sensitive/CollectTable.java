/*
 * Stores one JSON Collect per course and question. Reading, saving and deleting all go through the
 * same (course, question) key.
 */
package com.vallenix.android.uni.storage.sensitive;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.Collect;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * The questions the user has collected, per course. A question without a row is not collected.
 */
public class CollectTable extends BaseDbTable {

	public static final String TABLE_NAME = "collect";

	/**
	 * Public, unlike the tables in the parent package, because UniDbProxy reads it from another
	 * package.
	 */
	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, question_id INTEGER, json TEXT, PRIMARY KEY (course_id, question_id))";

	public CollectTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * Found only when the row was stored under this same course, since both ids must match.
	 */
	public Collect getCollect(int courseId, int questionId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE course_id=? AND question_id=?", new RowMapper<Collect>() {
					@Override
					public Collect mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), Collect.class);
					}
				}, courseId, questionId);
	}

	/**
	 * The question id comes from collect.getQuestionId(), so only the course is passed; saving
	 * again replaces the row.
	 */
	public void setCollect(int courseId, Collect collect) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (course_id, question_id, json) VALUES (?, ?, ?)",
				courseId, collect.getQuestionId(), collect.writeJson());
	}

	/**
	 * Deleting a pair that has no row changes nothing.
	 */
	public void deleteCollect(int courseId, int questionId) {
		update("DELETE FROM " + TABLE_NAME + " WHERE course_id=? AND question_id=?",
				courseId, questionId);
	}
}
