/*
 * Base for logic classes, giving them the application singleton and the preference, memory and
 * database stores of the FbDataSource singleton.
 */
package com.vallenix.android.common.logic;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.dataSource.FbDbStore;
import com.vallenix.android.common.dataSource.FbMemStore;
import com.vallenix.android.common.dataSource.FbPrefStore;

public class FbLogic {
	protected FbApplication getApp() {
		return FbApplication.getInstance();
	}

	/**
	 * The data source singleton is looked up on each call rather than kept in a field.
	 */
	protected FbDataSource getDatasource() {
		return FbDataSource.getInstance();
	}

	protected FbPrefStore getPrefStore() {
		return getDatasource().getPrefStore();
	}

	protected FbMemStore getMemStore() {
		return getDatasource().getMemStore();
	}

	protected FbDbStore getDbStore() {
		return getDatasource().getDbStore();
	}
}
