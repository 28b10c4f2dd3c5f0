/*
 * Requests an order for a lecture. The lecture id is converted to a string and sent under the
 * snake_case key lecture_id, and the JSON reply body is mapped to a PayOrder.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.PayOrder;

import org.apache.http.HttpResponse;

public class PayGenOrderId extends AbsPostApi<PayGenOrderId.MyForm, PayOrder> {

    public PayGenOrderId(int lecture_id) {
        // The int becomes its decimal text, for example 42 is sent as "42".
        super(TrumanUrl.payOrderUrl(), new MyForm(String.valueOf(lecture_id)));
    }

    @Override
    protected PayOrder decodeResponse(HttpResponse response) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(HttpUtils.responseToJson(response), PayOrder.class);
    }

    @Override
    protected String apiName() {
        return null;
    }

    public static class MyForm extends BaseForm {
        private static final String LECTURE_ID = "lecture_id";

        public MyForm(String lecture_id) {
            super();
            addParam(LECTURE_ID, lecture_id);
        }
    }

}
