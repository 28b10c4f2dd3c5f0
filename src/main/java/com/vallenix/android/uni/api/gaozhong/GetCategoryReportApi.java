/*
 * Fetches one category's report and keeps it in the user data table. getCachedResult reads and
 * afterDecode writes, both under the same request URL, course id and cache key. A cached read
 * therefore finds what an earlier request for the same course, user and category stored.
 */
package com.vallenix.android.uni.api.gaozhong;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.gaozhong.CategoryReport;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.storage.DataTable;

import org.json.JSONObject;

/**
 * The user's practice summary of one category (gaozhong and chuzhong home header), kept in the
 * user data table under the request URL and CacheConst.KEY_CATEGORY_REPORT.
 * GET CourseUrl.getCategoryReportUrl(courseId, userId, categoryId) = /android/courses/{courseId}/users/{userId}/categories/{categoryId}/report → CategoryReport JSON.
 */
public class GetCategoryReportApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, CategoryReport> implements ICourseApi {
	/**
	 * Fetched once for each API object and used for both the read and the write.
	 */
	private final DataTable table;
	private final int courseId;

	public GetCategoryReportApi(int courseId, int userId, int categoryId) {
		super(CourseUrl.getCategoryReportUrl(courseId, userId, categoryId), FbEmptyConst.EMPTY_FORM_INSTANCE);
		// The user-scoped table, so cached reports are kept per user.
		this.table = DataSource.getInstance().getUserDataTable();
		this.courseId = courseId;
	}

	@Override
	public CategoryReport getCachedResult() {
		// The value is stored wrapped in DataWithExpiration, so the TypeToken names the wrapper
		// while the method returns the bare report.
		return table.getDataWithVersionLimit(getUrl(), courseId, CacheConst.KEY_CATEGORY_REPORT,
				new TypeToken<DataWithExpiration<CategoryReport>>() {
				});
	}

	@Override
	protected CategoryReport decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, CategoryReport.class);
	}

	@Override
	protected void afterDecode(CategoryReport data) {
		super.afterDecode(data);
		// Written after each decode under the same URL, course id and key that getCachedResult
		// reads.
		table.setDataWithVersionLimit(getUrl(), courseId, CacheConst.KEY_CATEGORY_REPORT, data,
				new TypeToken<DataWithExpiration<CategoryReport>>() {
				});
	}

	@Override
	public int getCourseId() {
		// Reports the course for ICourseApi.
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetCategoryReportApi.class.getSimpleName();
	}
}
