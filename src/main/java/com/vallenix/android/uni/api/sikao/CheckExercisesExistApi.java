package com.vallenix.android.uni.api.sikao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

/**
 * Whether the user has any exercise records in the course set.
 * GET CourseSetUrl.exercisesExistUrl() = /android/{prefix}/exercises/exist → 200 when there are some, 404 when none.
 * afterCheckExercises(true) comes with onSuccess, afterCheckExercises(false) with the 404, which
 * still goes on as a failure.
 */
public abstract class CheckExercisesExistApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, Void> {

	public CheckExercisesExistApi() {
		super(CourseSetUrl.exercisesExistUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);
		afterCheckExercises(true);
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 404) {
			afterCheckExercises(false);
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void afterCheckExercises(boolean exercisesExist);

	@Override
	protected String apiName() {
		return CheckExercisesExistApi.class.getSimpleName();
	}
}
