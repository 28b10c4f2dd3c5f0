/*
 * Posts a single password parameter and reads no body. The only results a subclass gets from this
 * class are the two callbacks for 400 and 401; success and all other statuses go through the base
 * class. The caller encrypts the password beforehand, since the form sends the string unchanged.
 */
package com.vallenix.android.uni.api.sikao;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

/**
 * Deletes all of the user's exercise records in the course set; the password comes RSA-encrypted.
 * POST CourseSetUrl.clearDataUrl() = /android/{prefix}/users/data/clear password → 200; 400 no password sent (onNeedPassword);
 * 401 wrong password (onWrongPassword).
 */
public abstract class ClearDataApi extends AbsPostApi<ClearDataApi.ClearDataForm, Void> {

	public ClearDataApi(String password) {
		super(CourseSetUrl.clearDataUrl(), new ClearDataForm(password));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		// Both matched codes return true without calling super, so a 401, for example, triggers
		// only onWrongPassword and no base error handling.
		if (exception.getStatusCode() == 400) {
			onNeedPassword();
			return true;
		} else if (exception.getStatusCode() == 401) {
			onWrongPassword();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onNeedPassword();

	protected abstract void onWrongPassword();

	@Override
	protected String apiName() {
		return ClearDataApi.class.getSimpleName();
	}

	protected static class ClearDataForm extends BaseForm {
		private static final String PARAM_PASSWORD = "password";

		public ClearDataForm(String password) {
			addParam(PARAM_PASSWORD, password);
		}
	}
}
