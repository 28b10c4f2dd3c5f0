/*
 * Reads the address stored for eid with a request that sends no form parameters, and maps the JSON
 * object reply straight into an Address.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Address;

import org.json.JSONObject;

public class GiftAddressGetApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Address> {

    public GiftAddressGetApi(int eid) {
        // This is the same URL that GiftAddressSetApi posts to; this class only reads it.
        super(TrumanUrl.addressUrl(eid), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected String apiName() {
        return null;
    }

    @Override
    protected Address decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, Address.class);
    }

}
