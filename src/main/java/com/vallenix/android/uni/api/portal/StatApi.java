/*
 * Sends one event to the stats endpoint as a form of type, vendor and encoded device id, and
 * ignores the response body. StatForm reads vendor and device from the AppConfig and DeviceConfig
 * singletons when it is built, so the form holds their values from construction time.
 */
package com.vallenix.android.uni.api.portal;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.util.UniUtils;

import org.apache.http.HttpResponse;

/**
 * Reports one app event (e.g. "active" on the first start per vendor).
 * POST ApeUrl.statUrl() = /android/stats type, vendor, device → 200, body ignored.
 */
public class StatApi extends AbsPostApi<StatApi.StatForm, Void> {

	public StatApi(String type) {
		super(ApeUrl.statUrl(), new StatForm(type));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		// The body is not read, and the Void result is always null.
		return null;
	}

	@Override
	protected String apiName() {
		return StatApi.class.getSimpleName();
	}

	protected static class StatForm extends BaseForm {
		private static final String PARAM_TYPE = "type";
		private static final String PARAM_VENDOR = "vendor";
		private static final String PARAM_DEVICE = "device";

		public StatForm(String type) {
			addParam(PARAM_TYPE, type);
			addParam(PARAM_VENDOR, AppConfig.getInstance().getVendor());
			// The device id goes through UniUtils.encodeDeviceId, the same step LoginApi applies
			// before putting it in its form.
			addParam(PARAM_DEVICE, UniUtils.encodeDeviceId(DeviceConfig.getInstance().getDeviceId()));
		}
	}
}
