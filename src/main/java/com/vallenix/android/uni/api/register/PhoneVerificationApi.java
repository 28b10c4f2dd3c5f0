package com.vallenix.android.uni.api.register;

import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetStringPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

/**
 * Asks the server to send a verification code by SMS. The info is RSA("number:millis").
 * POST ApeUrl.phoneVerificationUrl() = /android/register/verification info, type=REGISTER → 200 plain text, which the screen passes on as verification_code (onSuccess);
 * 409 number already registered (onPhoneConflict); 404 number not registered (onPhoneNotExist);
 * 429 codes asked too often (onTooManyRequests).
 */
public abstract class PhoneVerificationApi extends AbsGetStringPostApi<PhoneVerificationApi.PhoneVerificationForm> {

	public PhoneVerificationApi(String info, Type type) {
		super(ApeUrl.phoneVerificationUrl(), new PhoneVerificationForm(info, type));
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 409) {
			onPhoneConflict();
			return true;
		} else if (exception.getStatusCode() == 404) {
			onPhoneNotExist();
			return true;
		} else if (exception.getStatusCode() == 429) {
			onTooManyRequests();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onPhoneConflict();

	protected abstract void onPhoneNotExist();

	protected abstract void onTooManyRequests();

	@Override
	protected String apiName() {
		return PhoneVerificationApi.class.getSimpleName();
	}

	/**
	 * What the code is for; sent by name. RETRIEVE is for a registered number whose password is
	 * forgotten.
	 */
	public enum Type {
		REGISTER, RETRIEVE
	}

	protected static class PhoneVerificationForm extends BaseForm {
		private static final String PARAM_INFO = "info";
		private static final String PARAM_TYPE = "type";

		public PhoneVerificationForm(String info, Type type) {
			addParam(PARAM_INFO, info);
			addParam(PARAM_TYPE, type.name());
		}
	}
}
