/*
 * Posts the registration form and maps the JSON reply to a User through JsonMapper. Three
 * statuses, 409, 400 and 410, are routed to their own abstract callbacks and count as handled;
 * every other status goes to the base handling. The form adds an encoded device id on its own, so
 * callers pass only phone, password and code. The password must already be encrypted when it
 * reaches the constructor, because the form sends it as given.
 */
package com.vallenix.android.uni.api.register;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetJsonPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.util.UniUtils;

import org.json.JSONObject;

/**
 * Registers an account by phone number and logs it in; the password comes RSA-encrypted.
 * POST ApeUrl.registerMobileUrl() = /android/register/mobile phone, password, code, device → User JSON and the session cookie;
 * 409 number already registered (onMobileConflict); 400 wrong code (onVerificationError);
 * 410 code expired (onVerificationOutdate).
 */
public abstract class RegisterMobileApi extends AbsGetJsonPostApi<RegisterMobileApi.RegisterMobileForm, User> {

	public RegisterMobileApi(String phone, String password, String code) {
		super(ApeUrl.registerMobileUrl(), new RegisterMobileForm(phone, password, code));
	}

	@Override
	protected User decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, User.class);
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		// The three codes are distinct, so the order of the checks does not change which callback
		// runs. Returning true skips super for all three.
		if (exception.getStatusCode() == 409) {
			onMobileConflict();
			return true;
		} else if (exception.getStatusCode() == 400) {
			onVerificationError();
			return true;
		} else if (exception.getStatusCode() == 410) {
			onVerificationOutdate();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onMobileConflict();

	protected abstract void onVerificationError();

	protected abstract void onVerificationOutdate();

	@Override
	protected String apiName() {
		return RegisterMobileApi.class.getSimpleName();
	}

	protected static class RegisterMobileForm extends BaseForm {
		private static final String PARAM_PHONE = "phone";
		private static final String PARAM_PASSWORD = "password";
		private static final String PARAM_CODE = "code";
		private static final String PARAM_DEVICE = "device";

		public RegisterMobileForm(String phone, String password, String code) {
			addParam(PARAM_PHONE, phone);
			addParam(PARAM_PASSWORD, password);
			addParam(PARAM_CODE, code);
			// The device id is read from DeviceConfig and encoded when the form is built, which
			// happens in the api's constructor, not when the request is sent.
			addParam(PARAM_DEVICE, UniUtils.encodeDeviceId(DeviceConfig.getInstance().getDeviceId()));
		}
	}
}
