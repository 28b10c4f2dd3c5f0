/*
 * Turns a byte count into a short size string in the largest unit it strictly exceeds.
 */
package com.vallenix.truman.util;

public class SizeUtils {
	public static final long K_BYTES = 1024;
	public static final long M_BYTES = 1024 * 1024;
	public static final long G_BYTES = 1024 * 1024 * 1024;
	
	public static String formatSize(long bytes) {
		String sizeStr;
		// Comparisons are strict, so exactly 1024 bytes prints 1024B; M and K truncate, so
		// 1,572,864 bytes prints 1M, while G keeps one decimal.
		if (bytes > G_BYTES) {
			sizeStr = String.format("%.1fG", bytes * 1.0 / G_BYTES);
		} else if (bytes > M_BYTES) {
			sizeStr = String.format("%dM", bytes / M_BYTES);
		} else if (bytes > K_BYTES) {
			sizeStr = String.format("%dK", bytes / K_BYTES);
		} else {
			sizeStr = String.format("%dB", bytes);
		}
		return sizeStr;
	}
}
