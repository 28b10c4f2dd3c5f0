/*
 * Keeps one progress number per course, phase and point id in a database table, through the query
 * and update helpers of BaseDbTable.
 */
package com.vallenix.android.uni.storage;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.IntegerRowMapper;

/**
 * How far the user has browsed a list of questions, per course, phase and point.
 */
public class BrowseProgressTable extends BaseDbTable {

	public static final String TABLE_NAME = "browse_progress";

	/**
	 * The three-column primary key makes INSERT OR REPLACE in setProgress overwrite the row with
	 * the same course, phase and point instead of adding a second one.
	 */
	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, phase TEXT, point_id INTEGER, progress INTEGER,"
			+ " PRIMARY KEY (course_id, phase, point_id))";

	public BrowseProgressTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * 0 when nothing is stored.
	 */
	public int getProgress(int courseId, String phase, int pointId) {
		// The placeholders take the course id, phase and point id, in that order.
		Integer progress = queryForObject("SELECT progress FROM " + TABLE_NAME
				+ " WHERE course_id=? AND phase=? AND point_id=?", new IntegerRowMapper(),
				courseId, phase, pointId);
		return progress == null ? 0 : progress;
	}

	public void setProgress(int courseId, String phase, int pointId, int progress) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME
				+ " (course_id, phase, point_id, progress) VALUES (?, ?, ?, ?)",
				courseId, phase, pointId, progress);
	}
}
