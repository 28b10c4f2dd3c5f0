/*
 * Builds two account-page texts from a User. Both depend only on whether the user has expired: the
 * expiry text replaces the date once the user has expired.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.common.util.DateUtils;
import com.vallenix.android.uni.data.User;

/**
 * Texts of the account page.
 */
public class AccountUtils {

    public static String getAccountType(User user) {
        return user.isExpired() ? "免费用户" : "付费用户";
    }

    public static String getAccountExpireTime(User user) {
        return user.isExpired() ? "已过期" : DateUtils.chineseDate(user.getExpireTime());
    }
}
