/*
 * Static checks on an EditText's current text: non-empty, a mobile number through the shared
 * common validator, or an exact-length digit string, with zip codes fixed at six digits.
 */
package com.vallenix.truman.ui;

import android.content.Context;
import android.widget.EditText;

public class FormValidator {
    public static boolean validateEmpty(EditText edt) {
        return !getContent(edt).isEmpty();
    }
    public static boolean validatePhone(Context context,EditText edt) {
        return com.vallenix.android.common.misc.FormValidator.checkMobile(context, getContent(edt));
    }
    public static boolean validateZipcode(EditText edt) {
        return validateNumber(edt,6);
    }
    public static String getContent(EditText edt) {
        return edt.getEditableText().toString();
    }
    public static boolean validateNumber(EditText edt,int lenght) {
        String text = getContent(edt);
        // The anchors force the whole text to match. With length 6, "100080" passes while "10008"
        // and "1000801" fail.
        return text.matches("^[0-9]{"+lenght+"}$");
    }
}
