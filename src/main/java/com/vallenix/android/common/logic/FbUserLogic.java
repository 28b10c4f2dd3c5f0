package com.vallenix.android.common.logic;

/**
 * User account logic; the app supplies how a user logs out.
 */
public abstract class FbUserLogic extends FbLogic {
	public abstract void logout();
}
