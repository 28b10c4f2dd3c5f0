package com.vallenix.android.uni.api.gaokao;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.logic.ApiCacheLogic;

import java.util.Map;

import org.json.JSONObject;

/**
 * How many optional keypoints the user picked, per course of the course set; the last answer is
 * kept in the API cache for the user (the cached result).
 * GET CourseSetUrl.optionalKeypointCountUrl() = /android/{prefix}/keypoints/optional/count → JSON object {"courseId": count, ...}.
 */
public class GetCourseSetOptionalKeypointCountApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Map<Integer, Integer>> {
	private static final String CACHE_KEY = "optional.keypoint.count";

	public GetCourseSetOptionalKeypointCountApi() {
		super(CourseSetUrl.optionalKeypointCountUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	public Map<Integer, Integer> getCachedResult() {
		String json = ApiCacheLogic.getInstance().get(CACHE_KEY, true);
		return StringUtils.isEmpty(json) ? null : decode(json);
	}

	@Override
	protected Map<Integer, Integer> decodeJson(JSONObject json) throws DecodeResponseException {
		return decode(json.toString());
	}

	@Override
	protected void afterDecode(Map<Integer, Integer> result) {
		super.afterDecode(result);
		ApiCacheLogic.getInstance().set(CACHE_KEY, JsonMapper.toJson(result), true);
	}

	private static Map<Integer, Integer> decode(String json) {
		return JsonMapper.jsonToMap(json, new TypeToken<Map<Integer, Integer>>() {
		});
	}

	@Override
	protected String apiName() {
		return GetCourseSetOptionalKeypointCountApi.class.getSimpleName();
	}
}
