/*
 * Formats a number with at most a given count of decimals, dropping trailing zeros.
 */
package com.vallenix.truman.util;

public class NumberUtils {
	public static String formatFloat(float value, int maxDecimalNumber) {
		return formatDouble(value, maxDecimalNumber);
	}
	
	public static String formatDouble(double value, int maxDecimalNumber) {
		// Example with max 2: 1.50 scales to 150, one zero is stripped, so the pattern is %.1f and
		// gives 1.5; 2.0 scales to 200, two zeros are stripped, and %.0f gives 2.
		int tempValue = (int)Math.round(Math.pow(10, maxDecimalNumber) * value);
		int decimalIndex = 0;
		while (decimalIndex < maxDecimalNumber && tempValue % 10 == 0) {
			tempValue /= 10;
			decimalIndex++;
		}
		
		return decimalIndex <= maxDecimalNumber ?
				String.format("%." + (maxDecimalNumber - decimalIndex) + "f", value) :
					String.valueOf((int)value);
	}
}
