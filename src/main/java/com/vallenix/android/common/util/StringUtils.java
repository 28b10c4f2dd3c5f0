package com.vallenix.android.common.util;

/**
 * String checks, handed on to commons-lang3, plus a phone number formatter.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isEmpty(cs);
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(cs);
	}

	public static boolean isBlank(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(cs);
	}

	/**
	 * Groups a mobile number as 3-4-4 with spaces, e.g. "13812345678" gives "138 1234 5678". Digits
	 * beyond the eleventh stay in the last group.
	 */
	public static String addDividerToPhoneNumber(String phoneNumber) {
		StringBuilder sb = new StringBuilder(phoneNumber);
		if (sb.length() > 7) {
			sb.insert(7, ' ');
		}
		if (sb.length() > 3) {
			sb.insert(3, ' ');
		}
		return sb.toString();
	}
}
