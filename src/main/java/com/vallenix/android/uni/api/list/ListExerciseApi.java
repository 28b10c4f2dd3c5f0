/*
 * Requests one page of a course's exercises from a URL the caller supplies, 15 items per page with
 * unFinished=0, and decodes each JSON object into an Exercise. Every decoded page is saved to the
 * user data table under the URL, the course id and the exercise-history key. getCachedResult reads
 * that slot back, and both sides fetch the table, key and type token through the same private
 * helpers.
 */
package com.vallenix.android.uni.api.list;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPageApi;
import com.vallenix.android.common.network.form.PageForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.storage.DataTable;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class ListExerciseApi extends AbsPageApi<ListExerciseApi.ListExerciseForm, Exercise> implements ICourseApi {
	private final int courseId;

	public ListExerciseApi(String url, int courseId, int page) {
		// The page number goes in as the form's from argument, the length is fixed at 15 and
		// unfinished is fixed at false.
		super(url, new ListExerciseForm(page, 15, false));
		this.courseId = courseId;
	}

	@Override
	protected Exercise decodeJsonObj(JSONObject jsonObj)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(jsonObj, Exercise.class);
	}

	@Override
	protected void afterDecode(List<Exercise> data) {
		// This override does not call super.afterDecode, so the cache write is the only step taken
		// here.
		saveCacheResult(data);
	}
	
	@Override
	public List<Exercise> getCachedResult() {
		return getDataTable().getDataWithVersionLimit(getUrl(), courseId, getCacheKey(), getTypeToken());
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return ListExerciseApi.class.getSimpleName();
	}
	
	/**
	 * Being public, it can also be called from outside with a list that was changed later. The
	 * list lands in the same slot that getCachedResult reads.
	 */
	public void saveCacheResult(List<Exercise> data) {
		getDataTable().setDataWithVersionLimit(getUrl(), courseId, getCacheKey(), data, getTypeToken());
	}
	
	private DataTable getDataTable() {
		// Looked up on each call instead of being held in a field.
		return DataSource.getInstance().getUserDataTable();
	}
	
	private String[] getCacheKey() {
		return CacheConst.KEY_EXERCISE_HISTORY;
	}
	
	private TypeToken<DataWithExpiration<List<Exercise>>> getTypeToken() {
		// A new anonymous TypeToken on each call keeps the full generic type
		// DataWithExpiration<List<Exercise>> at runtime, so Gson can rebuild the list of Exercise.
		return new TypeToken<DataWithExpiration<List<Exercise>>>() {};
	}
	
	protected static class ListExerciseForm extends PageForm {
		private static final String PARAM_UNFINISHED = "unFinished";
		
		public ListExerciseForm(int from, int length, boolean unfinished) {
			super(from, length);
			// The boolean is sent as a number, so false gives unFinished=0 and true gives
			// unFinished=1.
			addParam(PARAM_UNFINISHED, unfinished ? 1 : 0);
		}
	}
}
