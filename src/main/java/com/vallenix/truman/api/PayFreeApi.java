/*
 * Posts to a URL built from the lecture id, with no form parameters. decodeResponse returns null,
 * so the caller gets no data from the reply body.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.truman.constant.TrumanUrl;

import org.apache.http.HttpResponse;

public class PayFreeApi extends AbsPostApi<FbEmptyConst.EMPTY_FORM, BaseData> {

    public PayFreeApi(int lectureId) {
        super(TrumanUrl.payFreeUrl(lectureId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected BaseData decodeResponse(HttpResponse response)
            throws DecodeResponseException {
        return null;
    }

    @Override
    protected String apiName() {
        return null;
    }

}
