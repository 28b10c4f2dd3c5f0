package com.vallenix.android.uni.api.question;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.FbIncrSubmitExerciseApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

import org.json.JSONObject;

/**
 * Submits an exercise with the answers not yet sent and gets its report.
 * POST CourseUrl.submitExerciseUrl(courseId, exerciseId) = /android/courses/{courseId}/exercises/{exerciseId}/submit body: IncrUpdateExerciseApi.IncrUpdateForm
 * JSON {"version", "status", "userAnswers"} → ExerciseReport JSON; 409 when already submitted
 * (onSubmitConflicted of the callback); 402 when the account has expired (onAccountExpired).
 */
public class IncrSubmitExerciseApi extends FbIncrSubmitExerciseApi<IncrUpdateExerciseApi.IncrUpdateForm, ExerciseReport>
		implements ICourseApi {
	private final int courseId;

	public IncrSubmitExerciseApi(int courseId, Exercise exercise, int exerciseId, UserAnswer[] answers, int version,
			int status, FbIncrSubmitExerciseApiCallback<ExerciseReport> callback) {
		super(CourseUrl.submitExerciseUrl(courseId, exerciseId),
				new IncrUpdateExerciseApi.IncrUpdateForm(version, status, answers), callback);
		this.courseId = courseId;
	}

	@Override
	protected ExerciseReport decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, ExerciseReport.class);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return IncrSubmitExerciseApi.class.getSimpleName();
	}
}
