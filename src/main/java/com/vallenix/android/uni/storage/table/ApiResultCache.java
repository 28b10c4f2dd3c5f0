package com.vallenix.android.uni.storage.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One cached API result or stored value, looked up by its key. A value kept per user has the
 * user's id in its key (composeKey).
 */
@DatabaseTable(tableName = "api_result_cache")
public class ApiResultCache {

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(unique = true)
	private String key;

	@DatabaseField
	private String content;

	@DatabaseField
	private Date mtime;

	public static String composeKey(String key, int uid) {
		return uid + "." + key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMtime(Date mtime) {
		this.mtime = mtime;
	}
}
