package com.vallenix.android.uni.api.question;

import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;

/**
 * Sends the changed answers of a mock exam (mkds); with the exercise status 1 it submits the exam.
 * POST CourseUrl.mkdsUpdateQuestionUrl(coursePrefix, mkdsId, exerciseId) = /android/{coursePrefix}/mkds/{mkdsId}/exercises/{exerciseId}/incr body and answer as
 * IncrUpdateExerciseApi; 409 when the exam is already submitted.
 */
public class MkdsUpdateQuestionApi extends IncrUpdateExerciseApi {

	public MkdsUpdateQuestionApi(int mkdsId, String coursePrefix, int courseId, Exercise exercise, int exerciseId,
			UserAnswer[] answers, int version, Callback<IncrUpdateResult> callback) {
		super(CourseUrl.mkdsUpdateQuestionUrl(coursePrefix, mkdsId, exerciseId), courseId, exercise, answers, version,
				callback);
	}

	@Override
	protected String apiName() {
		return MkdsUpdateQuestionApi.class.getSimpleName();
	}
}
