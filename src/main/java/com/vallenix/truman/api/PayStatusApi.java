/*
 * Asks for an order's status with a request to a URL built from the order id. The reply body is
 * read as plain text rather than JSON.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.truman.constant.TrumanUrl;

import org.apache.http.HttpResponse;

public class PayStatusApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, Boolean> {

    public PayStatusApi(String orderId) {
        super(TrumanUrl.payStatusUrl(orderId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected Boolean decodeResponse(HttpResponse response)
            throws DecodeResponseException {
        String str = HttpUtils.responseToString(response);
        // Only a body equal to "true", ignoring case, counts as true. "TRUE" gives true, while
        // "false", "", "1" or "true" followed by a newline give false.
        if ("true".equalsIgnoreCase(str)) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    @Override
    protected String apiName() {
        return null;
    }

}
