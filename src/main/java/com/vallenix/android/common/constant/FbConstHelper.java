package com.vallenix.android.common.constant;

import com.vallenix.android.common.singleton.FbSingletonFactory;

/**
 * Reaches the app's constant objects through its singleton factory.
 */
public class FbConstHelper {

	private FbConstHelper() {
	}

	public static FbUIConst getUIConst() {
		return FbSingletonFactory.getInstance().getUIConst();
	}

	public static FbUrlConst getUrlConst() {
		return FbSingletonFactory.getInstance().getUrlConst();
	}
}
