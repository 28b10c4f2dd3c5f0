/*
 * Posts a phone number and a code and maps the reply to the subclass's callbacks. The body is
 * never read, so success carries no data. Statuses 400 and 410 are turned into onVerificationError
 * and onVerificationOutdate. Every other status, and success, goes through the base class
 * handling, since onSuccess is not overridden here.
 */
package com.vallenix.android.uni.api.register;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Checks the verification code sent to a phone number.
 * POST ApeUrl.phoneVerificationCheckUrl() = /android/register/verification/check phone, code → 200; 400 wrong code (onVerificationError);
 * 410 code expired (onVerificationOutdate).
 */
public abstract class PhoneVerificationCheckApi extends AbsPostApi<PhoneVerificationCheckApi.VerificationCheckForm, Void> {

	public PhoneVerificationCheckApi(String phone, String code) {
		super(ApeUrl.phoneVerificationCheckUrl(), new VerificationCheckForm(phone, code));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		// Each matched status returns true without calling super, so only the subclass callback
		// reacts to it. For example, a 410 calls onVerificationOutdate once and nothing else in
		// this class.
		if (exception.getStatusCode() == 400) {
			onVerificationError();
			return true;
		} else if (exception.getStatusCode() == 410) {
			onVerificationOutdate();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onVerificationError();

	protected abstract void onVerificationOutdate();

	@Override
	protected String apiName() {
		return PhoneVerificationCheckApi.class.getSimpleName();
	}

	protected static class VerificationCheckForm extends BaseForm {
		private static final String PARAM_PHONE = "phone";
		private static final String PARAM_CODE = "code";

		public VerificationCheckForm(String phone, String code) {
			addParam(PARAM_PHONE, phone);
			addParam(PARAM_CODE, code);
		}
	}
}
