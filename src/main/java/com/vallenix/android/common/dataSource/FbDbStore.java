package com.vallenix.android.common.dataSource;

/**
 * Base of the app's database store, which holds the app's tables (see the app's DbStore).
 */
public class FbDbStore {
}
