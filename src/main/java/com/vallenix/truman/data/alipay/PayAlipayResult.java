package com.vallenix.truman.data.alipay;

/**
 * The answer of Alipay's PayTask.pay, in the form resultStatus={9000};memo={...};result={...}.
 * resultStatus "9000" is paid, "6001" cancelled by the user.
 */
public class PayAlipayResult {
    private String resultStatus;

    public PayAlipayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
