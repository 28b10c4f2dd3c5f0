/*
 * Posts a payment request carrying product id, order id, quantity and bank, and maps the JSON
 * reply into a PayAlipayInfo. PayUnionpayApi sends the same four keys but does not decode its
 * reply.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.PayAlipayInfo;

import org.apache.http.HttpResponse;

public class PayAlipayApi extends AbsPostApi< PayAlipayApi.PayForm, PayAlipayInfo> {
    public PayAlipayApi(String productId, String orderId, int quantity, String bank) {
        super(TrumanUrl.payAlipayUrl(), new PayForm(productId, orderId, quantity, bank));
    }

    @Override
    protected PayAlipayInfo decodeResponse(HttpResponse response) throws DecodeResponseException {
        // HttpUtils.responseToJson reads the whole body as JSON before mapping, and failures
        // surface as the declared DecodeResponseException.
        return JsonMapper.parseJsonObject(HttpUtils.responseToJson(response), PayAlipayInfo.class);
    }

    @Override
    protected String apiName() {
        return null;
    }

    /**
     * These keys match PayUnionpayApi.PayForm, but the two classes are separate, so a key changed
     * in one is not changed in the other.
     */
    public static class PayForm extends BaseForm {
        private static final String PRODUCT_ID = "productId";
        private static final String ORDER_ID = "orderId";
        private static final String QUANTITY = "quantity";
        private static final String BANK = "bank";

        public PayForm(String productId, String orderId, int quantity, String bank) {
            super();
            addParam(PRODUCT_ID, productId);
            addParam(ORDER_ID, orderId);
            addParam(QUANTITY, quantity);
            addParam(BANK, bank);
        }
    }

}
