/*
 * Fetches a course-set user by userId, sending an encoded device id, and marks on the returned
 * User whether this app version meets the server's minimum. The minimum comes from the
 * client-version response header. onPostProcess reads the header's first value, and
 * isVersionSupported extracts the minimum from it and compares it with the installed version name.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.util.UniUtils;
import com.vallenix.android.uni.util.VersionUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetCourseSetUserApi extends
		AbsGetJsonApi<GetCourseSetUserApi.GetUserForm, User> {

	public GetCourseSetUserApi(int userId) {
	    // Defaults to active, which sends only the device parameter.
	    this(userId, true);
	}
	
	public GetCourseSetUserApi(int userId, boolean active) {
        // When active is true, the form carries no active flag; when false, it adds active=false.
        // So (7, false) sends device and active=false, while (7, true) sends only device.
        super(CourseSetUrl.getCourseSetUserUrl(userId), active ? new GetUserForm() : new GetUserForm(false));
	}
	
	@Override
	protected User decodeJson(JSONObject obj) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(obj, User.class);
	}
	
	@Override
	protected void onPostProcess(HttpResponse response, User user) {
		super.onPostProcess(response, user);
		Header[] headers = response
				.getHeaders("X-Yuantiku-Client-Version");
		// Without the header, this method does not set the User's versionSupported flag.
		if (!CollectionUtils.isEmpty(headers)) {
			L.d(this, "X-Yuantiku-Client-Version: " + headers[0].getValue());
			user.setVersionSupported(isVersionSupported(headers[0].getValue()));
		}
	}

    @Override
	protected String apiName() {
		return GetCourseSetUserApi.class.getSimpleName();
	}

	public static class GetUserForm extends BaseForm {
		private final static String PARAM_DEVICE = "device";
		private final static String PARAM_ACTIVE = "active";

		public GetUserForm() {
			String deviceId = DeviceConfig.getInstance().getDeviceId();
			deviceId = UniUtils.encodeDeviceId(deviceId);
			addParam(PARAM_DEVICE, deviceId);
		}
		
		public GetUserForm(boolean isActive) {
		    String deviceId = DeviceConfig.getInstance().getDeviceId();
            deviceId = UniUtils.encodeDeviceId(deviceId);
            addParam(PARAM_DEVICE, deviceId);
            addParam(PARAM_ACTIVE, isActive);
		}
	}
	
	private boolean isVersionSupported(String headerClientVersion) {
		if (!StringUtils.isBlank(headerClientVersion)) {
			// the minimum version lies between the first '=' and the first ';' (or the end)
			int s = headerClientVersion.indexOf("=");
			int e = headerClientVersion.indexOf(";");
			if (e < 0) {
				e = headerClientVersion.length();
			}
			String minVersion = headerClientVersion.substring(s + 1, e).trim();
			
			if (!StringUtils.isBlank((minVersion))) {
				String version = FbAppConfig.getInstance().getVersionName();
				
				L.d("version", "version=" + version + ", min=" + minVersion);
				// False is returned only when the version compares lower than the minimum; a blank
				// header or a blank minimum counts as supported.
				if (VersionUtils.compare(version, minVersion) < 0) {
					return false;
				}
			}
		}
		
		return true;
	}
}
