/*
 * Posts an Address, serialized by its writeJson, as a JSON body to the same address URL that
 * GiftAddressGetApi reads. decodeResponse returns null, so no data from the reply reaches the
 * caller.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostJsonApi;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Address;

import org.apache.http.HttpResponse;

public class GiftAddressSetApi extends AbsPostJsonApi<BaseData> {

    public GiftAddressSetApi(int eid, Address address) {
        // address must be non-null, because writeJson is called on it here while the request is
        // being built.
        super(TrumanUrl.addressUrl(eid), address.writeJson());
    }

    @Override
    protected String apiName() {
        return null;
    }

    @Override
    protected BaseData decodeResponse(HttpResponse response) throws DecodeResponseException {
        return null;
    }

}
