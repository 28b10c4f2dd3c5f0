/*
 * Fetches the exercise history for a course and category as JSON, maps it onto ExerciseHistory,
 * and keeps a copy in the user data table. After each decode the result is written under the
 * request URL, the course id and the history cache key. getCachedResult reads that same slot back,
 * so the URL, key and type token must match on both sides. No form is passed to the base.
 */
package com.vallenix.android.uni.api.list;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.list.ExerciseHistory;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.storage.DataTable;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class GetHistoryApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, ExerciseHistory> implements ICourseApi {
	/**
	 * Taken once from the shared DataSource when the object is built. Both the cache read and the
	 * cache write go through this table.
	 */
	final DataTable table;
	private final int courseId;
	
	public GetHistoryApi(int courseId, int categoryId) {
		// The form argument is null, so every query value has to be in the URL built from courseId
		// and categoryId.
		super(CourseUrl.getHistoryUrl(courseId, categoryId), null);
		table = DataSource.getInstance().getUserDataTable();
		this.courseId = courseId;
	}

	@Override
	public ExerciseHistory getCachedResult() {
		return table.getDataWithVersionLimit(
				getUrl(),
				courseId,
				 CacheConst.KEY_HISTORY, 
				 new TypeToken<DataWithExpiration<ExerciseHistory>>() {
				 });
	}

	@Override
	protected ExerciseHistory decodeJson(JSONObject jsonObj)
			throws DecodeResponseException {
		return  JsonMapper.parseJsonObject(jsonObj, ExerciseHistory.class);
	}

	@Override
	protected void afterDecode(ExerciseHistory data) {
		super.afterDecode(data);
		// Runs after the base afterDecode. Storing under the same URL, courseId and key is what
		// lets getCachedResult find this result later.
		table.setDataWithVersionLimit(
				getUrl(),
				courseId,
				 CacheConst.KEY_HISTORY, data, 
				 new TypeToken<DataWithExpiration<ExerciseHistory>>() {
				 });
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetHistoryApi.class.getSimpleName();
	}

}
