package com.vallenix.android.uni.api.portal;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonPostApi;
import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.util.UniUtils;

import org.json.JSONObject;

/**
 * Password login; the form is the one of the lecture login (truman LoginApi.LoginForm).
 * POST ApeUrl.loginUrl() = /android/users/login email|phone, password (RSA-encrypted), persistent=true, device → User JSON
 * and the session cookie; 401 for a wrong account or password.
 */
public class LoginApi extends AbsGetJsonPostApi<com.vallenix.truman.api.LoginApi.LoginForm, User> {

	public LoginApi(RegUtils.AccountType type, String username, String password) {
		super(ApeUrl.loginUrl(), new com.vallenix.truman.api.LoginApi.LoginForm(type, username, password,
				UniUtils.encodeDeviceId(DeviceConfig.getInstance().getDeviceId())));
	}

	@Override
	protected User decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, User.class);
	}

	@Override
	protected String apiName() {
		return LoginApi.class.getSimpleName();
	}
}
