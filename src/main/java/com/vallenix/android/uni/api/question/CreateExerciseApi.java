package com.vallenix.android.uni.api.question;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Creates a new exercise from a form: sheet type 3 with keypointId 0 is a quick exercise, type 3 with
 * a keypoint an exercise on that keypoint, type 2 a template (group) exercise, type 4 the wrong
 * questions of a keypoint, other types a sprint.
 * POST CourseUrl.createExerciseUrl(courseId) = /android/courses/{courseId}/exercises type, keypointId, limit, sprintId (0 = none) → Exercise
 * JSON; 402 when the account has expired (onAccountExpired).
 */
public class CreateExerciseApi extends AbsGetJsonPostApi<CreateExerciseApi.CreateExerciseForm, Exercise>
		implements ICourseApi {
	private final int courseId;

	public CreateExerciseApi(int courseId, CreateExerciseForm form) {
		super(CourseUrl.createExerciseUrl(courseId), form);
		this.courseId = courseId;
	}

	@Override
	protected Exercise decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Exercise.class);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return CreateExerciseApi.class.getSimpleName();
	}

	/**
	 * The request of a new exercise; passed between screens as JSON.
	 */
	public static class CreateExerciseForm extends BaseData implements IForm {
		private static final int TYPE_TEMPLATE = 2;
		private static final int TYPE_KEYPOINT = 3;
		private static final int TYPE_ERROR = 4;

		private int type;
		private int keypointId;
		private int limit;
		private int sprintId;

		private CreateExerciseForm(int type, int keypointId, int limit, int sprintId) {
			this.type = type;
			this.keypointId = keypointId;
			this.limit = limit;
			this.sprintId = sprintId;
		}

		public static CreateExerciseForm fromJson(String json) {
			return JsonMapper.readValue(json, CreateExerciseForm.class);
		}

		/**
		 * An exercise of a sprint (its type and id as the sprint menu gives them).
		 */
		public static CreateExerciseForm genSprintForm(int type, int sprintId) {
			return new CreateExerciseForm(type, 0, 0, sprintId);
		}

		/**
		 * An exercise of the user's wrong questions under one keypoint (0 = the whole course).
		 */
		public static CreateExerciseForm genErrorForm(int keypointId) {
			return new CreateExerciseForm(TYPE_ERROR, keypointId, 0, 0);
		}

		@Override
		public List<NameValuePair> listParams() {
			BaseForm form = new BaseForm();
			form.addParam("type", type);
			form.addParam("keypointId", keypointId);
			form.addParam("limit", limit);
			form.addParam("sprintId", sprintId);
			return form.listParams();
		}
	}

	public static class CreateExerciseApiKeypoint {

		/**
		 * A quick exercise over the whole course.
		 */
		public static CreateExerciseForm newForm() {
			return new CreateExerciseForm(CreateExerciseForm.TYPE_KEYPOINT, 0, 0, 0);
		}

		/**
		 * An exercise of questionCount questions on one keypoint.
		 */
		public static CreateExerciseForm newForm(int keypointId, int questionCount) {
			return new CreateExerciseForm(CreateExerciseForm.TYPE_KEYPOINT, keypointId, questionCount, 0);
		}
	}

	public static class CreateExerciseApiTemplate {

		/**
		 * A template (group) exercise.
		 */
		public static CreateExerciseForm newForm() {
			return new CreateExerciseForm(CreateExerciseForm.TYPE_TEMPLATE, 0, 0, 0);
		}
	}
}
