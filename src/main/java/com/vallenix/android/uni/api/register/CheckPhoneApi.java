/*
 * Turns the answer to a single phone-number GET into one of two callbacks. A 200 reply leads,
 * after the base onSuccess, to onPhoneAvailable, and a 409 leads to onPhoneConflict. The reply
 * body is never read. Any other status goes on to the base handling, so a subclass gets neither
 * callback then.
 */
package com.vallenix.android.uni.api.register;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Whether a phone number is still free for registration.
 * GET ApeUrl.checkPhoneUrl() = /android/register/phone phone → 200 free (onPhoneAvailable); 409 already registered (onPhoneConflict).
 */
public abstract class CheckPhoneApi extends AbsGetApi<CheckPhoneApi.CheckPhoneForm, Void> {

	public CheckPhoneApi(String phone) {
		super(ApeUrl.checkPhoneUrl(), new CheckPhoneForm(phone));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);
		onPhoneAvailable();
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		// A 409 is answered here with true and without calling super, so the base error handling
		// is skipped for a number that is already taken.
		if (exception.getStatusCode() == 409) {
			onPhoneConflict();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onPhoneAvailable();

	protected abstract void onPhoneConflict();

	@Override
	protected String apiName() {
		return CheckPhoneApi.class.getSimpleName();
	}

	protected static class CheckPhoneForm extends BaseForm {
		private static final String PARAM_PHONE = "phone";

		public CheckPhoneForm(String phone) {
			addParam(PARAM_PHONE, phone);
		}
	}
}
