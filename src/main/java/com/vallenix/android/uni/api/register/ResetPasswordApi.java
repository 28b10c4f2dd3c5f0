/*
 * Posts phone, code and an already encrypted password in one form and ignores the reply body. No
 * status is handled here, so a wrong or expired code, unlike in PhoneVerificationCheckApi, reaches
 * the caller only through the base class handling.
 */
package com.vallenix.android.uni.api.register;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Sets a forgotten password anew, for a phone number and the verification code sent to it.
 * POST ApeUrl.resetPasswordUrl() = /android/users/password/reset phone, code, password (RSA) → 200.
 */
public class ResetPasswordApi extends AbsPostApi<ResetPasswordApi.ResetPasswordForm, Void> {

	public ResetPasswordApi(String phone, String code, String encryptedPassword) {
		super(ApeUrl.resetPasswordUrl(), new ResetPasswordForm(phone, code, encryptedPassword));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return ResetPasswordApi.class.getSimpleName();
	}

	protected static class ResetPasswordForm extends BaseForm {
		private static final String PARAM_PHONE = "phone";
		private static final String PARAM_CODE = "code";
		private static final String PARAM_PASSWORD = "password";

		/**
		 * The argument order differs from RegisterMobileApi: here it is phone, code, password, and
		 * there it is phone, password, code. Callers must keep the two straight.
		 */
		public ResetPasswordForm(String phone, String code, String encryptedPassword) {
			addParam(PARAM_PHONE, phone);
			addParam(PARAM_CODE, code);
			addParam(PARAM_PASSWORD, encryptedPassword);
		}
	}
}
