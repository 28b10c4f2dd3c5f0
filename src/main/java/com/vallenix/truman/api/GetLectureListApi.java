/*
 * Requests a page of live lectures. After the first page is processed, it stores that page in
 * ApiCacheLogic under the key lecture.all as a JSON string. The page index is kept in a field
 * because onPostProcess needs it to decide whether to cache.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPageApi;
import com.vallenix.android.common.network.form.PageForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Lecture;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 获取直播讲义列表
 */
public class GetLectureListApi extends AbsPageApi<GetLectureListApi.LectureListForm, Lecture> {
	
	/**
	 * 直播课程讲义列表页用的表单
	 */
	public static class LectureListForm extends PageForm {

		public LectureListForm(int page) {
			// No page size is passed here; only the page index is given to PageForm.
			super(page);
		}
	}

	public GetLectureListApi(int page) {
		super(TrumanUrl.lectureListUrl(), new LectureListForm(page));
		// Field initializers run after super() returns and before this assignment, so the 0
		// declared below never overwrites the constructor argument.
		this.page = page;
	}
	
	private int page = 0;

	@Override
	protected Lecture decodeJsonObj(JSONObject json)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Lecture.class);
	}
	
	@Override
	protected void onPostProcess(HttpResponse response, List<Lecture> data) {
		super.onPostProcess(response, data);
		// Only page 0 is cached, so fetching later pages never replaces the stored list; the list
		// is turned into JSON with the JsonMapper deserializer's toJson.
		if (page == 0)
			ApiCacheLogic.getInstance().set("lecture.all", JsonMapper.getDeserializer().toJson(data), true);
	}

	@Override
	protected String apiName() {
		return GetLectureListApi.class.getSimpleName();
	}
}
