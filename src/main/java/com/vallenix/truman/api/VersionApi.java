/*
 * Requests the app version record with an HTTP GET that sends an empty form. The returned JSON
 * object is mapped onto a Version by JsonMapper.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Version;

import org.json.JSONObject;

public class VersionApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Version> {
    public VersionApi() {
        super(TrumanUrl.getVersionUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected Version decodeJson(JSONObject jsonObject) throws DecodeResponseException {
        // The whole response object is mapped, with no unwrapping of inner fields.
        return JsonMapper.parseJsonObject(jsonObject, Version.class);
    }

    @Override
    protected String apiName() {
        return null;
    }
}
