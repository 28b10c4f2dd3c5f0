/*
 * HTTP status codes that the app names as unauthorized, expired-account and kicked-out responses.
 */
package com.vallenix.android.common.constant;

public class FbHttpConst {
	public static final int UNAUTHORIZED = 401;

	public static final int ACCOUNT_EXPIRED = 402;

	public static final int ACCOUNT_KICK_OUT = 406;
}
