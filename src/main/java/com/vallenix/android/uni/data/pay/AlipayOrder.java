/*
 * Holds an Alipay order that the server builds and the app only reads. Every field is private and
 * has only a getter, so the class never sets a value itself.
 */
package com.vallenix.android.uni.data.pay;

import com.vallenix.android.common.data.BaseData;

/**
 * An order as the server prepares it for the Alipay client, signed by the server; totalFee in
 * yuan.
 */
public class AlipayOrder extends BaseData {
    private String partner;
    private String seller;
    private String outTradeNum;
    private String subject;
    private String body;
    /**
     * totalFee is a double, so a yuan amount such as 0.1 is held only approximately.
     */
    private double totalFee;
    private String notifyUrl;
    private String sign;
    private String signType;

    public String getPartner() {
        return partner;
    }

    public String getSeller() {
        return seller;
    }

    public String getOutTradeNum() {
        return outTradeNum;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }
}
