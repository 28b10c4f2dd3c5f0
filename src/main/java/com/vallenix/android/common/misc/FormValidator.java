/*
 * Validates user-entered form fields (nickname, verification code, mobile number, email, account
 * and password) and produces a localized error string, or null when the input passes. Each field
 * has a getCheck...Tip method that builds the message and a check... method that calls it; when
 * the message is non-empty, the check method shows it as a toast through UIUtils and returns
 * false, otherwise it returns true. The tip methods test emptiness first, then length through the
 * getCheckLenTip overloads where a length rule exists, then a RegUtils pattern where one is used,
 * and stop at the first failure. The password overloads wrap string-resource lookups around cores
 * that take ready-made messages, so callers can supply their own texts.
 */
package com.vallenix.android.common.misc;

import android.content.Context;
import android.text.TextUtils;

import com.vallenix.android.common.R;
import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.common.util.UIUtils;

public class FormValidator {

    /**
     * Exact length a mobile number must have. getCheckMobileTip rejects any other length before it
     * runs the pattern check.
     */
    public static final int PHONE_NUMBER_LEN = 11;

    /**
     * Exact length a verification code must have. No pattern check follows, so any six characters
     * pass.
     */
    public static final int VERIFICATION_CODE_LEN = 6;

    /**
     * Inclusive lower bound for nickname length, so two characters pass and one fails.
     */
    public static final int NICK_MIN_LEN = 2;

    /**
     * Inclusive upper bound for nickname length, so twelve characters pass and thirteen fail.
     */
    public static final int NICK_MAX_LEN = 12;

    /**
     * Default minimum password length. It is used by the public checkPassword, by the
     * message-taking public tip overloads, and always by the single-password path, which takes no
     * bounds.
     */
    private static final int PASSWORD_MIN_LEN_DEFAULT = 6;

    private static final int PASSWORD_MAX_LEN_DEFAULT = 32;

    /**
     * Shows the first failing rule as a toast, so at most one message appears per call.
     */
    public static boolean checkNick(Context context, String nickName) {
        String errorMsg = getCheckNickTip(context, nickName);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * A null or empty nick gives the empty tip. Otherwise one resource serves both length
     * failures, formatted with 2 when too short and with 12 when too long. RegUtils is consulted
     * only after the length passes, so "a" gets the length tip and never the format tip.
     */
    public static String getCheckNickTip(Context context, String nickName) {
        String errorMsg = null;
        if (TextUtils.isEmpty(nickName)) {
            errorMsg = context.getString(R.string.tip_nick_empty);
        } else {
            errorMsg = getCheckLenTip(context,
                    nickName,
                    NICK_MIN_LEN,
                    NICK_MAX_LEN,
                    R.string.tip_nick_length_invalid);
            if (TextUtils.isEmpty(errorMsg)) {
                if (!RegUtils.isNickValid(nickName)) {
                    errorMsg = context.getString(R.string.tip_nick_format_invalid);
                }
            }
        }
        return errorMsg;
    }
    
    public static boolean checkVerificationCode(Context context, String vCode) {
        String errorMsg = getCheckVerificationCodeTip(context, vCode);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        }
        return true;
    }
    
    /**
     * A null or empty code gets the empty tip, and any length other than 6 gets the error tip. For
     * example, "12345" and "1234567" both fail, while "abcdef" passes here.
     */
    public static String getCheckVerificationCodeTip(Context context, String vCode) {
        String errorMsg = null;
        if (TextUtils.isEmpty(vCode)) {
            errorMsg = context.getString(R.string.tip_veri_code_empty);
        } else {
            errorMsg = getCheckLenTip(context,
                    vCode,
                    VERIFICATION_CODE_LEN,
                    R.string.tip_veri_code_error);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = null;
            }
        }
        return errorMsg;
    }

    public static boolean checkMobile(Context context, String mobile) {
        String errorMsg = getCheckMobileTip(context, mobile);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * A wrong length and a failed RegUtils pattern both return tip_mobile_invalid, so the caller
     * cannot tell the two failures apart.
     */
    public static String getCheckMobileTip(Context context, String mobile) {
        String errorMsg = null;
        if (TextUtils.isEmpty(mobile)) {
            errorMsg = context.getString(R.string.tip_mobile_empty);
        } else {
            errorMsg = getCheckLenTip(context,
                    mobile,
                    PHONE_NUMBER_LEN,
                    R.string.tip_mobile_invalid);
            if (TextUtils.isEmpty(errorMsg)) {
                if (!RegUtils.isPhoneNumberValid(mobile)) {
                    errorMsg = context.getString(R.string.tip_mobile_invalid);
                }
            }
        }
        return errorMsg;
    }

    public static boolean checkEmail(Context context, String email) {
        String errorMsg = getCheckEmailTip(context, email);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * There is no length rule here: an empty value gets the empty tip, and only RegUtils decides
     * the format.
     */
    public static String getCheckEmailTip(Context context, String email) {
        String errorMsg = null;
        if (TextUtils.isEmpty(email)) {
            errorMsg = context.getString(R.string.tip_email_empty);
        } else if (!RegUtils.isEmailValid(email)) {
            errorMsg = context.getString(R.string.tip_email_invalid);
        }
        return errorMsg;
    }

    public static boolean checkAccount(Context context, RegUtils.AccountType type, String account) {
        String errorMsg = getCheckAccountTip(context, type, account);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Supplies the default resource texts for the empty and unsupported-type cases.
     */
    public static String getCheckAccountTip(Context context, RegUtils.AccountType type, String account) {
        return getCheckAccountTip(context,
                type,
                account,
                context.getString(R.string.tip_account_empty),
                context.getString(R.string.tip_account_invalid));
    }

    /**
     * Emptiness is tested here with the caller's message, so the delegated email and mobile checks
     * never reach their own empty tips. Any other type, including null, returns formatErrorMsg for
     * every non-empty account.
     */
    public static String getCheckAccountTip(Context context, RegUtils.AccountType type, String account,
            String emptyErrorMsg, String formatErrorMsg) {
        String errorMsg = null;
        if (TextUtils.isEmpty(account)) {
            errorMsg = emptyErrorMsg;
        } else if (type == RegUtils.AccountType.EMAIL) {
            errorMsg = getCheckEmailTip(context, account);
        } else if (type == RegUtils.AccountType.MOBILE) {
            errorMsg = getCheckMobileTip(context, account);
        } else {
            errorMsg = formatErrorMsg;
        }
        return errorMsg;
    }

    /**
     * Checks the password and its confirmation against the default bounds of 6 to 32 characters.
     */
    public static boolean checkPassword(Context context,
            String password,
            String password2) {
        return checkPassword(context,
                password,
                password2,
                PASSWORD_MIN_LEN_DEFAULT,
                PASSWORD_MAX_LEN_DEFAULT);
    }

    private static boolean checkPassword(Context context,
            String password,
            String password2,
            int minLength,
            int maxLength) {
        String errorMsg = getCheckPasswordTip(context, password, password2, minLength, maxLength);
        if (!TextUtils.isEmpty(errorMsg)) {
            UIUtils.toast(errorMsg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The caller supplies the empty and confirmation texts, while the length texts come from
     * resources formatted with the default bounds.
     */
    public static String getCheckPasswordTip(Context context,
            String password,
            String password2,
            String emptyErrorMsg,
            String confirmPasswordErrorMsg,
            String confirmPasswordDiffrentErrorMsg) {
        return getCheckPasswordTip(password,
                password2,
                PASSWORD_MIN_LEN_DEFAULT,
                PASSWORD_MAX_LEN_DEFAULT,
                emptyErrorMsg,
                context.getString(R.string.tip_password_too_short,
                        PASSWORD_MIN_LEN_DEFAULT),
                context.getString(R.string.tip_password_too_long,
                        PASSWORD_MAX_LEN_DEFAULT),
                confirmPasswordErrorMsg,
                confirmPasswordDiffrentErrorMsg);
    }

    /**
     * All five messages come from resources, and the two length texts are formatted with the
     * bounds given here.
     */
    private static String getCheckPasswordTip(Context context,
            String password,
            String password2,
            int minLength,
            int maxLength) {
        return getCheckPasswordTip(password,
                password2,
                minLength,
                maxLength,
                context.getString(R.string.tip_psssword_not_set),
                context.getString(R.string.tip_password_too_short, minLength),
                context.getString(R.string.tip_password_too_long, maxLength),
                context.getString(R.string.tip_password_confirm_empty),
                context.getString(R.string.tip_password_different));
    }

    /**
     * errorMsg starts as emptyErrorMsg and changes only for a non-empty password, so a null or
     * empty password returns that message whatever password2 holds. The rules then run in order:
     * length, missing confirmation, mismatch. With the defaults, "abc" against anything gives
     * lessThanMinMsg; "abcdef" with an empty confirmation gives confirmPasswordErrorMsg; "abcdef"
     * against "abcdeg" gives the different-password message; and two equal values give null.
     */
    private static String getCheckPasswordTip(String password,
            String password2,
            int minLength,
            int maxLength,
            String emptyErrorMsg,
            String lessThanMinMsg,
            String longerThanMaxMsg,
            String confirmPasswordErrorMsg,
            String confirmPasswordDiffrentErrorMsg) {
        String errorMsg = emptyErrorMsg;
        if (!TextUtils.isEmpty(password)) {
            String lenErrorMsg = getCheckLenTip(password,
                    minLength,
                    maxLength,
                    lessThanMinMsg,
                    longerThanMaxMsg);
            if (!TextUtils.isEmpty(lenErrorMsg)) {
                errorMsg = lenErrorMsg;
            } else if (TextUtils.isEmpty(password2)) {
                errorMsg = confirmPasswordErrorMsg;
            } else if (!password.equals(password2)) {
                errorMsg = confirmPasswordDiffrentErrorMsg;
            } else {
                errorMsg = null;
            }
        }
        return errorMsg;
    }

    /**
     * Validates a single password with no confirmation field, using the default bounds.
     */
    public static String getCheckPasswordTip(Context context, String password) {
        return getCheckPasswordTip(context,
                password,
                context.getString(R.string.tip_password_empty));
    }

    private static String getCheckPasswordTip(Context context,
            String password,
            String emptyErrorMsg) {
        return getCheckPasswordTip(password,
                emptyErrorMsg,
                context.getString(R.string.tip_password_too_short, PASSWORD_MIN_LEN_DEFAULT),
                context.getString(R.string.tip_password_too_long, PASSWORD_MAX_LEN_DEFAULT));
    }

    /**
     * Uses one message for both too short and too long.
     */
    public static String getCheckPasswordTip(String password,
            String emptyErrorMsg,
            String lengthErrorMsg) {
        return getCheckPasswordTip(password, emptyErrorMsg, lengthErrorMsg, lengthErrorMsg);
    }

    /**
     * The bounds are fixed at the defaults of 6 and 32, with no way to pass others through this
     * path.
     */
    private static String getCheckPasswordTip(String password,
            String emptyErrorMsg,
            String lessThanMinMsg,
            String longerThanMaxMsg) {
        String errorMsg = null;
        if (TextUtils.isEmpty(password)) {
            errorMsg = emptyErrorMsg;
        } else {
            errorMsg = getCheckLenTip(password,
                    PASSWORD_MIN_LEN_DEFAULT,
                    PASSWORD_MAX_LEN_DEFAULT,
                    lessThanMinMsg,
                    longerThanMaxMsg);
        }
        return errorMsg;
    }

    /**
     * Callers test TextUtils.isEmpty first, so str is non-null here. A null value would throw
     * NullPointerException at length().
     */
    private static String getCheckLenTip(Context context, String str, int len, int errorMsgResId) {
        String errorMsg = null;
        if (str.length() != len) {
            errorMsg = context.getString(errorMsgResId);
        }
        return errorMsg;
    }

    /**
     * Passes the same resource for both failures, and each copy is formatted with its own bound.
     */
    private static String getCheckLenTip(Context context, String str,
            int minLen, int maxLen, int errorMsgResId) {
        return getCheckLenTip(context, str, minLen, maxLen, errorMsgResId, errorMsgResId);
    }

    private static String getCheckLenTip(Context context,
            String str,
            int minLen,
            int maxLen,
            int lessThanMinErrorMsgResId,
            int longerThanMaxErrorMsgResId) {
        return getCheckLenTip(str,
                minLen,
                maxLen,
                context.getString(lessThanMinErrorMsgResId, minLen),
                context.getString(longerThanMaxErrorMsgResId, maxLen));
    }

    /**
     * A negative minLen or maxLen turns off that side of the check. A null str fails the minimum
     * whenever minLen is 0 or more, and never fails the maximum. Tracing min 6 and max 32: length
     * 5 gives lessThanMinMsg, lengths 6 and 32 give null, and length 33 gives longerThanMaxMsg.
     * The minimum is tested first, so if minLen exceeds maxLen a short string reports only the
     * short message.
     */
    private static String getCheckLenTip(String str, int minLen, int maxLen,
            String lessThanMinMsg, String longerThanMaxMsg) {
        String errorMsg = null;
        if ((minLen < 0) || (str != null && str.length() >= minLen)) {
            if (!((maxLen >= 0) && (str != null && str.length() > maxLen))) {
                errorMsg = null;
            } else {
                errorMsg = longerThanMaxMsg;
            }
        } else {
            errorMsg = lessThanMinMsg;
        }

        return errorMsg;
    }

}
