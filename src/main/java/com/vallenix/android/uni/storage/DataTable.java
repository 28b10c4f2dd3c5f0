package com.vallenix.android.uni.storage;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.CacheVersion;
import com.vallenix.android.uni.datasource.DataSource;

/**
 * Key-value table of cached data, each value stored as the JSON of a DataWithExpiration. A value
 * is only handed out while its version matches the version asked for and, with an expiration of
 * zero or more, while it is younger than that many milliseconds.
 */
public class DataTable extends BaseDbTable {

	public static final String COMMON_DATA_TABLE = "common_data_db";
	public static final String USER_DATA_TABLE = "user_data_db";

	private final String tableName;

	/**
	 * dbVersion is the database version the table came with; the shared file itself is versioned
	 * by UniDbProxy.
	 */
	public DataTable(String tableName, int dbVersion) {
		super(UniDbProxy.getInstance());
		this.tableName = tableName;
	}

	static String createStatement(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (data_key TEXT PRIMARY KEY, data_value TEXT)";
	}

	public void clear() {
		clear(tableName);
	}

	public void delete(String key) {
		update("DELETE FROM " + tableName + " WHERE data_key=?", key);
	}

	public <T> T getDataWithExpiration(String key, long expiration, int version,
			TypeToken<DataWithExpiration<T>> typeToken) {
		String json = queryForObject("SELECT data_value FROM " + tableName + " WHERE data_key=?",
				new RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor) throws Exception {
						return cursor.getString(0);
					}
				}, key);
		if (json == null) {
			return null;
		}
		DataWithExpiration<T> data = JsonMapper.getDeserializer().fromJson(json, typeToken.getType());
		if (data == null || data.getVersion() != version) {
			return null;
		}
		if (expiration >= 0 && System.currentTimeMillis() - data.getCreatedTime() > expiration) {
			return null;
		}
		return data.getData();
	}

	public <T> void setDataWithExpiration(String key, DataWithExpiration<T> data,
			TypeToken<DataWithExpiration<T>> typeToken) {
		update("INSERT OR REPLACE INTO " + tableName + " (data_key, data_value) VALUES (?, ?)", key,
				JsonMapper.getSerializer().toJson(data, typeToken.getType()));
	}

	/**
	 * Data cached for a request url and course. It is valid as long as the course's cache versions
	 * under cacheKeys have not changed since it was stored.
	 */
	public <T> T getDataWithVersionLimit(String url, int courseId, String[] cacheKeys,
			TypeToken<DataWithExpiration<T>> typeToken) {
		return getDataWithExpiration(genKey(url, courseId), -1L, getVersion(courseId, cacheKeys),
				typeToken);
	}

	public <T> void setDataWithVersionLimit(String url, int courseId, String[] cacheKeys, T data,
			TypeToken<DataWithExpiration<T>> typeToken) {
		setDataWithExpiration(genKey(url, courseId),
				new DataWithExpiration<T>(data, getVersion(courseId, cacheKeys)), typeToken);
	}

	private static String genKey(String url, int courseId) {
		return url + "-" + courseId;
	}

	/**
	 * The sum of the course's versions under the keys, so a raise of any of them changes it.
	 */
	private static int getVersion(int courseId, String[] cacheKeys) {
		CacheVersion cacheVersion = DataSource.getInstance().getMemStore().getCacheVersion(courseId);
		long version = 0;
		for (String key : cacheKeys) {
			version += cacheVersion.getVersion(key);
		}
		return (int) version;
	}
}
