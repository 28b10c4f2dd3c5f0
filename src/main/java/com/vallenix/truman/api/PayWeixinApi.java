/*
 * Posts a payment request with product id, order id and quantity, and maps the JSON reply into a
 * PayWeixinInfo. Unlike the two other pay forms, it sends no bank field.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.PayWeixinInfo;

import org.apache.http.HttpResponse;

public class PayWeixinApi extends AbsPostApi< PayWeixinApi.PayForm, PayWeixinInfo> {
    public PayWeixinApi(String productId, String orderId, int quantity) {
        super(TrumanUrl.payWeixinUrl(), new PayForm(productId, orderId, quantity));
    }

    @Override
    protected PayWeixinInfo decodeResponse(HttpResponse response) throws DecodeResponseException {
        // The whole body is read as JSON by HttpUtils.responseToJson and then mapped, and failures
        // surface as DecodeResponseException.
        return JsonMapper.parseJsonObject(HttpUtils.responseToJson(response), PayWeixinInfo.class);
    }

    @Override
    protected String apiName() {
        return null;
    }

    /**
     * This is a separate PayForm with only three keys; it shares nothing with the four-key forms
     * in PayAlipayApi and PayUnionpayApi.
     */
    public static class PayForm extends BaseForm {
        private static final String PRODUCT_ID = "productId";
        private static final String ORDER_ID = "orderId";
        private static final String QUANTITY = "quantity";

        public PayForm(String productId, String orderId, int quantity) {
            super();
            addParam(PRODUCT_ID, productId);
            addParam(ORDER_ID, orderId);
            addParam(QUANTITY, quantity);
        }
    }

}
