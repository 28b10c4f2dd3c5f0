/*
 * Fetches user info from the URL given by ApeUrl, with no form parameters, and maps the JSON
 * object onto UserInfo.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.EmptyConst;
import com.vallenix.android.uni.data.UserInfo;

import org.json.JSONObject;

public class GetUserInfoApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, UserInfo> {
    public GetUserInfoApi() {
        // The empty form comes from EmptyConst, although the declared form type is
        // FbEmptyConst.EMPTY_FORM.
        super(ApeUrl.userInfoUrl(), EmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected UserInfo decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, UserInfo.class);
    }

    @Override
    protected String apiName() {
        // The simple class name serves as the API identifier.
        return GetUserInfoApi.class.getSimpleName();
    }
}
