package com.vallenix.android.common.dataSource;

/**
 * In-memory state shared by the logic classes. The app's MemStore adds its caches.
 */
public class FbMemStore {

	/** Server clock minus device clock, in milliseconds. */
	private long timeDelta;

	public long getTimeDelta() {
		return timeDelta;
	}

	public void setTimeDelta(long timeDelta) {
		this.timeDelta = timeDelta;
	}

	/**
	 * Drops the in-memory data of the user. The time delta belongs to the device, not the user, so
	 * it is kept; subclasses clear their own caches and call this.
	 */
	public void clearMemCache() {
	}

	protected FbPrefStore getPrefStore() {
		return FbDataSource.getInstance().getPrefStore();
	}
}
