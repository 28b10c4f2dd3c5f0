/*
 * Fetches version information with a JSON GET to the URL from the URL constants, sending the
 * shared empty form, and maps the response object onto VersionInfo through JsonMapper.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.constant.FbConstHelper;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.json.JsonMapper;

import org.json.JSONObject;

public abstract class GetVersionInfoApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, VersionInfo> {

    public GetVersionInfoApi() {
        super(FbConstHelper.getUrlConst().getVersionInfoUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected VersionInfo decodeJson(JSONObject json) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(json, VersionInfo.class);
    }

    @Override
    protected String apiName() {
        // Uses the literal class rather than getClass(), so anonymous subclasses still report the
        // name GetVersionInfoApi.
        return GetVersionInfoApi.class.getSimpleName();
    }
}
