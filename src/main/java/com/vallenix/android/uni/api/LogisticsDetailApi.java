/*
 * Fetches the tracking steps of one shipment from the address that shipment carries, and decodes
 * the JSON object into the tracking-detail type.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.LogisticsDetailKuaidi100;

import org.json.JSONObject;

/**
 * The tracking steps of one shipment.
 * GET {LogisticsItem.logisticsUrl} (the full address the shipment carries) → LogisticsDetailKuaidi100 JSON.
 */
public class LogisticsDetailApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, LogisticsDetailKuaidi100> {

	public LogisticsDetailApi(String logisticsUrl) {
		// The address is used exactly as given, so it must already be complete; the empty form
		// adds nothing.
		super(logisticsUrl, FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected LogisticsDetailKuaidi100 decodeJson(JSONObject obj) throws DecodeResponseException {
		// The whole response object maps onto one detail object.
		return JsonMapper.parseJsonObject(obj, LogisticsDetailKuaidi100.class);
	}

	@Override
	protected String apiName() {
		return LogisticsDetailApi.class.getSimpleName();
	}
}
