package com.vallenix.android.uni.activity.webapp;

import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.WebAppConst;

/**
 * The server's phone registration page; the page ends the screen itself through WebAppApi.finish.
 */
public class RegisterWebAppActivity extends BaseWebAppActivity {

	@Override
	protected String getUrl() {
		return ApeUrl.getRootUrl() + WebAppConst.PAGE.REGISTER;
	}
}
