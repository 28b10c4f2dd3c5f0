/*
 * Stand-in for the Alipay SDK's PayTask (not served). The Alipay client is not present here, so
 * pay(...) completes no payment: it returns at once with a result that is not "9000" (paid), in
 * the form resultStatus={..};memo={..};result={..} that the app parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * Tests only: when a test sets this to true, pay(...) answers paid ("9000"). App code never
     * sets it.
     */
    public static volatile boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paidForTests) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={支付宝不可用，未支付};result={}";
    }
}
