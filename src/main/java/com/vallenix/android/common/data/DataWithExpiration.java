package com.vallenix.android.common.data;

/**
 * Cached data together with the cache version it was saved under and the time it was saved, so
 * a reader can drop it once the version changes or it grows too old.
 */
public class DataWithExpiration<T> {

	private T data;

	private int version;

	private long createdTime;

	public DataWithExpiration(T data, int version) {
		this.data = data;
		this.version = version;
		this.createdTime = System.currentTimeMillis();
	}

	public T getData() {
		return data;
	}

	public int getVersion() {
		return version;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
