package com.vallenix.android.common.logic;

/**
 * Base of the app's cache logic, handed out by FbSingletonFactory.getCacheLogic().
 */
public class FbCacheLogic extends FbLogic {
}
