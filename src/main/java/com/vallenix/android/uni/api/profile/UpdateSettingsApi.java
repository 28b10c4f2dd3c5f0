/*
 * Posts the user's nickname and two school ids in one form, and maps two failure statuses to
 * abstract callbacks for the subclass. onHttpStatusException routes 403 to onNickForbidden and 409
 * to onNickConflicted, returning true for both without calling super. Any other status goes to the
 * base handling. Both school ids are always sent, so a school that should stay unset has to be
 * passed as 0.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Sets the user's nickname and schools (a school id of 0 leaves that school unset).
 * POST ApeUrl.userSettingsUrl() = /android/users/settings nickname, gaozhongSchoolId, chuzhongSchoolId → 200;
 * 403 nickname not allowed (onNickForbidden); 409 nickname taken (onNickConflicted).
 */
public abstract class UpdateSettingsApi extends AbsPostApi<UpdateSettingsApi.UpdateSettingsForm, Void> {

	public UpdateSettingsApi(String nickname, int gaozhongSchoolId, int chuzhongSchoolId) {
		super(ApeUrl.userSettingsUrl(), new UpdateSettingsForm(nickname, gaozhongSchoolId, chuzhongSchoolId));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 403) {
			onNickForbidden();
			// Returns before super is called, so for 403 and 409 only the subclass callback runs
			// in this method.
			return true;
		} else if (exception.getStatusCode() == 409) {
			onNickConflicted();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onNickForbidden();

	protected abstract void onNickConflicted();

	@Override
	protected String apiName() {
		return UpdateSettingsApi.class.getSimpleName();
	}

	protected static class UpdateSettingsForm extends BaseForm {
		private static final String PARAM_NICKNAME = "nickname";
		private static final String PARAM_GAOZHONG_SCHOOL_ID = "gaozhongSchoolId";
		private static final String PARAM_CHUZHONG_SCHOOL_ID = "chuzhongSchoolId";

		public UpdateSettingsForm(String nickname, int gaozhongSchoolId, int chuzhongSchoolId) {
			addParam(PARAM_NICKNAME, nickname);
			addParam(PARAM_GAOZHONG_SCHOOL_ID, gaozhongSchoolId);
			// All three parameters go out on every call, and there is no way here to change one
			// setting alone. A caller that keeps a field must pass its current value again.
			addParam(PARAM_CHUZHONG_SCHOOL_ID, chuzhongSchoolId);
		}
	}
}
