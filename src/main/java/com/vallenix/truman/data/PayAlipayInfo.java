/*
 * Holds the order parameters and their signature as returned by the server, with one getter per
 * field named after it, so each value can be handed on unchanged. Every field is a string,
 * total_fee included, so the amount keeps the text it arrived with and is never converted to a
 * number.
 */
package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * Signed order parameters for Alipay; names are the Alipay parameter names.
 */
public class PayAlipayInfo extends BaseData {
    private String _input_charset;
    private String body;
    private String it_b_pay;
    private String notify_url;
    private String out_trade_no;
    private String partner;
    private String payment_type;
    private String seller_id;
    private String service;
    private String subject;
    private String total_fee;
    /**
     * sign is the signature over the other parameters and sign_type names its algorithm. This
     * class only reads these values and never changes them.
     */
    private String sign;
    private String sign_type;

    public String get_input_charset() {
        return _input_charset;
    }

    public String getBody() {
        return body;
    }

    public String getIt_b_pay() {
        return it_b_pay;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPartner() {
        return partner;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getService() {
        return service;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }
}
