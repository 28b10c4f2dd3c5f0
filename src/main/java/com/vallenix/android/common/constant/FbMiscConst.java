package com.vallenix.android.common.constant;

/**
 * The app's miscellaneous constants, handed out by FbSingletonFactory.getMiscConst().
 */
public interface FbMiscConst {
}
