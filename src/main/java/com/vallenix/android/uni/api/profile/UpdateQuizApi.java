/*
 * Posts the user's chosen quiz id to CourseSetUrl.userQuizUrl() as a single form parameter and
 * ignores the response body, returning null as its Void result. The id is sent unchecked, and
 * nothing in this class updates any local copy of the user's choice.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

/**
 * Sets the user's target exam (quiz) in the course set.
 * POST CourseSetUrl.userQuizUrl() = /android/{prefix}/users/quiz quizId → 200.
 */
public class UpdateQuizApi extends AbsPostApi<UpdateQuizApi.UpdateQuizForm, Void> {

	public UpdateQuizApi(int quizId) {
		super(CourseSetUrl.userQuizUrl(), new UpdateQuizForm(quizId));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return UpdateQuizApi.class.getSimpleName();
	}

	protected static class UpdateQuizForm extends BaseForm {
		private static final String PARAM_QUIZ_ID = "quizId";

		public UpdateQuizForm(int quizId) {
			addParam(PARAM_QUIZ_ID, quizId);
		}
	}
}
