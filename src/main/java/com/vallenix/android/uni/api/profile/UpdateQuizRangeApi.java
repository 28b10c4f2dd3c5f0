/*
 * Posts a new question range as three int parameters to the URL that GetQuizRangeApi reads, and
 * ignores the response body. There is no override of onHttpStatusException, so every failing
 * status goes to the base handling.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

/**
 * Sets the user's question range (see QuizRange), as GetQuizRangeApi reads it.
 * POST CourseSetUrl.quizRangeUrl() = /android/{prefix}/quiz-range quizType, startYear, endYear → 200.
 */
public class UpdateQuizRangeApi extends AbsPostApi<UpdateQuizRangeApi.UpdateQuizRangeForm, Void> {

	public UpdateQuizRangeApi(int quizType, int startYear, int endYear) {
		super(CourseSetUrl.quizRangeUrl(), new UpdateQuizRangeForm(quizType, startYear, endYear));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return UpdateQuizRangeApi.class.getSimpleName();
	}

	protected static class UpdateQuizRangeForm extends BaseForm {
		private static final String PARAM_QUIZ_TYPE = "quizType";
		private static final String PARAM_START_YEAR = "startYear";
		private static final String PARAM_END_YEAR = "endYear";

		/**
		 * The three values are sent exactly as passed. Nothing checks that startYear is not
		 * greater than endYear, so a reversed range reaches the server unchanged.
		 */
		public UpdateQuizRangeForm(int quizType, int startYear, int endYear) {
			addParam(PARAM_QUIZ_TYPE, quizType);
			addParam(PARAM_START_YEAR, startYear);
			addParam(PARAM_END_YEAR, endYear);
		}
	}
}
