/*
 * Posts a new password, along with the old one when given, and maps two failure statuses to
 * abstract callbacks that a subclass must supply. onHttpStatusException sends 401 to
 * onOldPasswordError and 400 to onEditPasswordError, returning true for both. Any other status
 * goes to the base handling.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Sets a new password; both passwords come RSA-encrypted, the old one is null when the account has
 * none.
 * POST ApeUrl.passwordUrl() = /android/users/password [oldPassword], password → 200; 401 wrong old password
 * (onOldPasswordError); 400 new password refused (onEditPasswordError).
 */
public abstract class EditPasswordApi extends AbsPostApi<EditPasswordApi.EditPasswordForm, Void> {

	public EditPasswordApi(String oldPassword, String newPassword) {
		super(ApeUrl.passwordUrl(), new EditPasswordForm(oldPassword, newPassword));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 401) {
			onOldPasswordError();
			// Returns before super is called, so for 401 and 400 the base onHttpStatusException
			// never runs.
			return true;
		} else if (exception.getStatusCode() == 400) {
			onEditPasswordError();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onOldPasswordError();

	protected abstract void onEditPasswordError();

	@Override
	protected String apiName() {
		return EditPasswordApi.class.getSimpleName();
	}

	protected static class EditPasswordForm extends BaseForm {
		private static final String PARAM_OLD_PASSWORD = "oldPassword";
		private static final String PARAM_PASSWORD = "password";

		public EditPasswordForm(String oldPassword, String newPassword) {
			// A null oldPassword leaves the parameter out of the form instead of sending a value.
			// The new password is always added.
			if (oldPassword != null) {
				addParam(PARAM_OLD_PASSWORD, oldPassword);
			}
			addParam(PARAM_PASSWORD, newPassword);
		}
	}
}
