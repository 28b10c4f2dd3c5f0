/*
 * Formats a price with two, one or no decimals depending on which of its cent digits are non-zero.
 */
package com.vallenix.truman.util;

public class UiUtils {
	public static String formatPrice(float price) {
		// Example: 12.5 rounds to 1250 cents, which ends in 0 but not 00, so it prints 12.5; 12.0
		// gives 1200 and prints 12.
		long cents = Math.round(price * 100.0);
		// 精确到2位小数
		if (cents % 10 != 0) {
			return String.format("%.2f", price);
		}
		
		// 精确到1位小数
		if (cents % 100 != 0) {
			return String.format("%.1f", price);
		}
		
		// 精确到整数
		return String.valueOf(cents / 100);
	}
}
