package com.vallenix.android.uni.api.question;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.data.IExercise;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.network.api.AbsPostJsonApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Sends the answers changed since the last update of an exercise being answered.
 * POST CourseUrl.incrUpdateExerciseUrl(courseId, exerciseId) = /android/courses/{courseId}/exercises/{exerciseId}/incr body: IncrUpdateForm JSON
 * {"version": local version + 1, "status": exercise status, "userAnswers": [UserAnswer]} →
 * IncrUpdateResult JSON {"conflicted": false, "version": v, "answers": {}} when the server held the
 * previous version, else {"conflicted": true, "version": server version, "answers": {"questionIndex":
 * UserAnswer, ...} (all server answers)}; 409 when the exercise is already submitted.
 */
public class IncrUpdateExerciseApi extends AbsPostJsonApi<IncrUpdateExerciseApi.IncrUpdateResult> implements ICourseApi {
	private final int courseId;
	private final UserAnswer[] answers;
	private final Callback<IncrUpdateResult> callback;

	public IncrUpdateExerciseApi(int courseId, Exercise exercise, int exerciseId, UserAnswer[] answers, int version,
			Callback<IncrUpdateResult> callback) {
		this(CourseUrl.incrUpdateExerciseUrl(courseId, exerciseId), courseId, exercise, answers, version, callback);
	}

	protected IncrUpdateExerciseApi(String url, int courseId, Exercise exercise, UserAnswer[] answers, int version,
			Callback<IncrUpdateResult> callback) {
		super(url, new IncrUpdateForm(version, exercise.getStatus(), answers).writeJson(), callback);
		this.courseId = courseId;
		this.answers = answers;
		this.callback = callback;
	}

	/**
	 * The answers this request carries.
	 */
	public UserAnswer[] getAnswers() {
		return answers;
	}

	@Override
	protected IncrUpdateResult decodeResponse(HttpResponse response) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(HttpUtils.responseToJson(response), IncrUpdateResult.class);
	}

	@Override
	protected void onAborted(RequestAbortedException exception) {
		super.onAborted(exception);
		callback.onAborted(exception);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return IncrUpdateExerciseApi.class.getSimpleName();
	}

	/**
	 * An ApiCallback that also hears of the request being aborted.
	 */
	public interface Callback<T> extends ApiCallback<T> {

		void onAborted(RequestAbortedException e);
	}

	/**
	 * The body of an update or a submit of an exercise.
	 */
	public static class IncrUpdateForm extends BaseData implements IExercise {
		private int version;
		private int status;
		private UserAnswer[] userAnswers;

		public IncrUpdateForm(int version, int status, UserAnswer[] userAnswers) {
			this.version = version;
			this.status = status;
			this.userAnswers = userAnswers;
		}
	}

	public static class IncrUpdateResult extends BaseData {
		private boolean conflicted;
		private int version;
		private Map<Integer, UserAnswer> answers;

		public boolean isConflicted() {
			return conflicted;
		}

		public int getVersion() {
			return version;
		}

		public Map<Integer, UserAnswer> getAnswers() {
			return answers;
		}
	}
}
