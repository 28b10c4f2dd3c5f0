/*
 * Requests inner-test version data from the URL given by TrumanUrl and maps the JSON object onto
 * InnerTestVersion, sending no form parameters.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.InnerTestVersion;
import com.vallenix.truman.constant.TrumanUrl;

import org.json.JSONObject;

public class InnerTestVersionApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, InnerTestVersion> {
    /**
     * The constructor is protected, so only subclasses or classes in this package can create the
     * request.
     */
    protected InnerTestVersionApi() {
        super(TrumanUrl.innerTestVersionUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected InnerTestVersion decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, InnerTestVersion.class);
    }

    @Override
    protected String apiName() {
        // The fully qualified class name serves as the API identifier.
        return InnerTestVersionApi.class.getName();
    }
}
