package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Whether the logged-in account has a password.
 * GET ApeUrl.passwordUrl() = /android/users/password → 200 when it has one, 404 when not. afterCheckPassword(true) comes
 * with onSuccess, afterCheckPassword(false) with the 404, which still goes on as a failure.
 */
public abstract class CheckPasswordApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, Void> {

	public CheckPasswordApi() {
		super(ApeUrl.passwordUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);
		afterCheckPassword(true);
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 404) {
			afterCheckPassword(false);
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void afterCheckPassword(boolean hasPassword);

	@Override
	protected String apiName() {
		return CheckPasswordApi.class.getSimpleName();
	}
}
