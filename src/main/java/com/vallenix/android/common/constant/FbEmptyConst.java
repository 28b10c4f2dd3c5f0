package com.vallenix.android.common.constant;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.BaseForm;

public interface FbEmptyConst {

	/**
	 * A form without parameters, for calls that send none.
	 */
	class EMPTY_FORM extends BaseForm {
	}

	EMPTY_FORM EMPTY_FORM_INSTANCE = new EMPTY_FORM();

	/**
	 * A callback that does nothing; subclasses override only the steps they need. An HTTP status
	 * error is left unhandled.
	 */
	class ApiEmptyCallback<T> implements ApiCallback<T> {

		@Override
		public void onStart() {
		}

		@Override
		public void afterDecode(T data) {
		}

		@Override
		public void onSuccess(T data) {
		}

		@Override
		public void onFailed(ApiException e) {
		}

		@Override
		public boolean onHttpStatusException(HttpStatusException e) {
			return false;
		}

		@Override
		public void onFinish() {
		}
	}
}
