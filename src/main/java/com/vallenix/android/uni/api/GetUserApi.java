/*
 * Fetches a user within a course, sending an encoded device id. From the response it keeps two
 * facts: the first client-version header value, and whether the status was 202.
 * getMinClientVersion, isVersionSupported and isDeviceLimited read that state, so their answers
 * reflect a response only after onPostProcess has run.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.util.UniUtils;
import com.vallenix.android.uni.util.VersionUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetUserApi extends
		AbsGetJsonApi<GetUserApi.GetUserForm, User> implements ICourseApi {
	private final int courseId;
	/**
	 * Set only in onPostProcess, and false until then.
	 */
	private boolean deviceLimited;
	private String headerClientVersion;

	public GetUserApi(int courseId, int userId) {
		super(CourseUrl.getUserUrl(courseId, userId), new GetUserForm());
		this.courseId = courseId;
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected User decodeJson(JSONObject obj) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(obj, User.class);
	}

	@Override
	protected String apiName() {
		return GetUserApi.class.getSimpleName();
	}
	
	@Override
	protected void onPostProcess(HttpResponse response, User user) {
		super.onPostProcess(response, user);
		Header[] headers = response.getHeaders("X-Yuantiku-Client-Version");
		if (!CollectionUtils.isEmpty(headers)) {
			headerClientVersion = headers[0].getValue();
		}

		L.d(this, "course user status code is " + response.getStatusLine().getStatusCode());
		// A 202 status marks the device as limited; any other status sets the flag to false.
		deviceLimited = (response.getStatusLine().getStatusCode() == 202);
	}

	public String getMinClientVersion() {
		if (StringUtils.isBlank(headerClientVersion)) {
			return "";
		}

		// the minimum version lies between the first '=' and the next ';' (or the end)
		int s = headerClientVersion.indexOf("=");
		// The ';' is searched for only after the '='. So "min=3.0;x" yields "3.0", and a header
		// with no '=' is sliced from index 0.
		int e = headerClientVersion.indexOf(";", s + 1);
		if (e < 0) {
			e = headerClientVersion.length();
		}
		return headerClientVersion.substring(s + 1, e).trim();
	}

	public boolean isVersionSupported() {
		String version = FbAppConfig.getInstance().getVersionName();
		String minVersion = getMinClientVersion();
		L.d("version", "version=" + version + ", min=" + minVersion);
		// A version equal to the minimum counts as supported. With no header the minimum is "",
		// and the outcome then depends on VersionUtils.compare.
		return VersionUtils.compare(version, minVersion) >= 0;
	}

	public boolean isDeviceLimited() {
		return deviceLimited;
	}

	public static class GetUserForm extends BaseForm {
		private final static String PARAM_DEVICE = "device";

		/**
		 * UniUtils encodes the device id before it is sent as the device parameter.
		 */
		public GetUserForm() {
			String deviceId = DeviceConfig.getInstance().getDeviceId();
			deviceId = UniUtils.encodeDeviceId(deviceId);
			addParam(PARAM_DEVICE, deviceId);
		}
	}
}
