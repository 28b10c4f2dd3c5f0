package com.vallenix.android.common.dataSource;

import com.vallenix.android.common.dataSource.localcache.FbImageLocalCache;
import com.vallenix.android.common.misc.FbBitmapCache;

/**
 * Entry to the app's stores. The app's subclass creates the single instance and sets me (see the
 * app's DataSource.init()); getInstance() returns it.
 */
public abstract class FbDataSource {

	protected static volatile FbDataSource me;

	public static FbDataSource getInstance() {
		return me;
	}

	public abstract FbPrefStore getPrefStore();

	public abstract FbMemStore getMemStore();

	public abstract FbDbStore getDbStore();

	public abstract FbImageLocalCache imageLocalCache();

	public abstract FbBitmapCache bitmapCache();

	/** Forgets the logged-in user's credentials. */
	public abstract void clearAuthInfo();

	/** Drops the data cached for the logged-in user. */
	public abstract void clearUserCache();

	/** Drops every piece of data kept for the user. */
	public abstract void clearAllUserData();
}
