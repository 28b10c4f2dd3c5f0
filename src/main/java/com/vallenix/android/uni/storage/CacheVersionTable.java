/*
 * Stores each user's CacheVersion per course as JSON in a row keyed by user and course. It reads
 * back every course entry of one user at once and replaces the row on each write.
 */
package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.CacheVersion;

import java.util.List;

/**
 * The cache versions a user last saw, one row per user and course.
 */
public class CacheVersionTable extends BaseDbTable {

	public static final String TABLE_NAME = "cache_version";

	static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (user_id INTEGER, course_id INTEGER, json TEXT, PRIMARY KEY (user_id, course_id))";

	public CacheVersionTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * Returns one CacheVersion per course row of the user, in whatever order SQLite yields, since
	 * the query has no ORDER BY; the course_id column is not read back.
	 */
	public List<CacheVersion> getCacheVersion(Integer userId) {
		return query("SELECT json FROM " + TABLE_NAME + " WHERE user_id=?",
				new RowMapper<CacheVersion>() {
					@Override
					public CacheVersion mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), CacheVersion.class);
					}
				}, userId);
	}

	/**
	 * INSERT OR REPLACE keeps one row per (user, course): writing (7, 3) twice leaves only the
	 * second JSON.
	 */
	public void setCacheVersion(int userId, int courseId, CacheVersion cacheVersion) {
		update("INSERT OR REPLACE INTO " + TABLE_NAME + " (user_id, course_id, json) VALUES (?, ?, ?)",
				userId, courseId, cacheVersion.writeJson());
	}

	public void clear() {
		clear(TABLE_NAME);
	}
}
