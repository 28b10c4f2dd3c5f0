package com.vallenix.android.common.dataSource.localcache;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbRuntime;

import java.io.File;

/**
 * A file cache in its own directory under the app's store directory. A user-related cache sits
 * one level deeper, in a directory of the logged-in user.
 */
public abstract class FbLocalCache {

	/** Name of the cache's directory. */
	protected abstract String subDirName();

	/** Whether the cached files belong to the logged-in user. */
	protected abstract boolean isUserRelated();

	protected File getSubDir() {
		File parent = DeviceConfig.getInstance().getStoreDir();
		if (isUserRelated()) {
			parent = new File(parent, FbRuntime.getInstance().getLoginUserIdentity());
		}
		return new File(parent, subDirName());
	}
}
