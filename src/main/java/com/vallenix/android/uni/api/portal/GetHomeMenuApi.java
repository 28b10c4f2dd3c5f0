/*
 * Fetches a course's home menu and caches it in the user data table. getCachedResult reads and
 * afterDecode writes, both under the same request URL, course id and CacheConst.KEY_HOME_MENU, so
 * a cached read returns what the last decode for that course stored.
 */
package com.vallenix.android.uni.api.portal;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.protal.HomeMenu;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.storage.DataTable;

import org.json.JSONObject;

/**
 * The course's function menu (counts of errors, collects, notes, history; sprint entries), kept in
 * the user data table under the request URL and CacheConst.KEY_HOME_MENU.
 * GET CourseUrl.getHomeMenuUrl(courseId) = /android/courses/{courseId}/home-menu → HomeMenu JSON.
 */
public class GetHomeMenuApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, HomeMenu> implements ICourseApi {
	/**
	 * Fetched once for each API object and used for both the read and the write.
	 */
	private final DataTable table;
	private final int courseId;

	public GetHomeMenuApi(int courseId) {
		super(CourseUrl.getHomeMenuUrl(courseId), FbEmptyConst.EMPTY_FORM_INSTANCE);
		// The user-scoped table, so each user has a separate cached menu.
		this.table = DataSource.getInstance().getUserDataTable();
		this.courseId = courseId;
	}

	@Override
	public HomeMenu getCachedResult() {
		// The value is stored wrapped in DataWithExpiration; the TypeToken names the wrapper, and
		// the method returns the bare HomeMenu.
		return table.getDataWithVersionLimit(getUrl(), courseId, CacheConst.KEY_HOME_MENU,
				new TypeToken<DataWithExpiration<HomeMenu>>() {
				});
	}

	@Override
	protected HomeMenu decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, HomeMenu.class);
	}

	@Override
	protected void afterDecode(HomeMenu data) {
		super.afterDecode(data);
		// Written after each decode under the same URL, course id and key that getCachedResult
		// reads.
		table.setDataWithVersionLimit(getUrl(), courseId, CacheConst.KEY_HOME_MENU, data,
				new TypeToken<DataWithExpiration<HomeMenu>>() {
				});
	}

	@Override
	public int getCourseId() {
		// Reports the course for ICourseApi.
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetHomeMenuApi.class.getSimpleName();
	}
}
