/*
 * Holds the signed WeChat pay parameters as the server sends them. Gson fills each field from the
 * JSON key of the same name, and each getter returns one parameter unchanged.
 */
package com.vallenix.truman.data;

import com.google.gson.annotations.SerializedName;
import com.vallenix.android.common.data.BaseData;

/**
 * Signed request parameters for WeChat pay; names are the WeChat parameter names.
 */
public class PayWeixinInfo extends BaseData {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a reserved word in Java, so the annotation binds the JSON key "package" to this
     * field, and getPackage returns it.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
