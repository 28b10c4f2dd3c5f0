package com.vallenix.android.common.util;

import java.util.regex.Pattern;

/**
 * Format checks for account fields.
 */
public class RegUtils {

	public static enum AccountType {
		EMAIL, MOBILE
	}

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1\\d{10}$");

	/**
	 * An account containing "@" is an email address; anything else is taken as a mobile number.
	 */
	public static AccountType determineAccountType(String account) {
		return account.contains("@") ? AccountType.EMAIL : AccountType.MOBILE;
	}

	public static boolean isEmailValid(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isPhoneNumberValid(String phoneNumber) {
		return PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches();
	}

	/**
	 * A nick may hold Chinese characters, letters, digits and underscores only. Length is checked
	 * by the caller.
	 */
	public static boolean isNickValid(String nick) {
		for (int i = 0; i < nick.length(); i++) {
			char c = nick.charAt(i);
			if (!CharUtils.isChinese(c) && !CharUtils.isOneByteLetter(c) && !CharUtils.isOneByteDigit(c)
					&& c != '_') {
				return false;
			}
		}
		return true;
	}
}
