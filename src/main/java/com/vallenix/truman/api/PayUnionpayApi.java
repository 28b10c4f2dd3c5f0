/*
 * Posts a payment request with the same four fields as PayAlipayApi but never decodes the reply
 * body. Instead, the redirect location passed to onRedirect is handed to the caller's optional
 * Listener.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.truman.constant.TrumanUrl;

import org.apache.http.HttpResponse;

public class PayUnionpayApi extends AbsPostApi<PayUnionpayApi.PayForm, BaseData> {
    /**
     * May be null, in which case redirects fall back to the base handling.
     */
    private Listener listener = null;

    public static interface Listener {
        /**
         * Receives the redirect target location exactly as passed to onRedirect.
         */
        public void onRedirect(String location);
    }

    public PayUnionpayApi(String productId, String orderId, int quantity, String bank, Listener listener) {
        super(TrumanUrl.payUnionpayUrl(), new PayForm(productId, orderId, quantity, bank));
        this.listener = listener;
    }

    @Override
    protected BaseData decodeResponse(HttpResponse response)
            throws DecodeResponseException {
        // Returns null, so the result carries no data; the useful output is the redirect location.
        return null;
    }

    @Override
    protected String apiName() {
        return null;
    }

    @Override
    protected boolean onRedirect(String location) {
        // With a listener, the location is forwarded and true is returned; without one, the base
        // class decides.
        if (listener != null) {
            listener.onRedirect(location);
            return true;
        } else {
            return super.onRedirect(location);
        }
    }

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
