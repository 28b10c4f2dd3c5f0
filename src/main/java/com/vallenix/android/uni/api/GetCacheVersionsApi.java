/*
 * Requests the server's cache versions and maps the JSON object onto CacheVersionWrap, sending the
 * query built by GetCacheForm.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.CacheVersionWrap;

import org.json.JSONObject;

public class GetCacheVersionsApi extends
		AbsGetJsonApi<GetCacheVersionsApi.GetCacheForm, CacheVersionWrap> {
	public GetCacheVersionsApi() {
		// A fresh form is built for each instance, so the isVallenix() check in GetCacheForm runs
		// every time a request object is created.
		super(CourseSetUrl.getCacheVersionsUrl(),
				new GetCacheForm());
	}

	@Override
	protected CacheVersionWrap decodeJson(JSONObject obj)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(obj, CacheVersionWrap.class);
	}

	/**
	 * Sends app=ape only when the build is not Vallenix; the Vallenix build sends no parameters at all.
	 */
	public static class GetCacheForm extends BaseForm {
		private final static String APP = "app";

		public GetCacheForm() {
			if (!AppConfig.getInstance().isVallenix()) {
				addParam(APP, "ape");
			}
		}
	}

	@Override
	protected String apiName() {
		// The simple class name, not the qualified one, serves as the API identifier.
		return GetCacheVersionsApi.class.getSimpleName();
	}
}
