package com.vallenix.android.common.util;

import java.util.Locale;

public class UnitUtils {

	private static final long K_BYTES = 1024;
	private static final long M_BYTES = K_BYTES * 1024;
	private static final long G_BYTES = M_BYTES * 1024;

	/**
	 * Whole seconds in a span of milliseconds, rounded down: 15 999 ms gives 15.
	 */
	public static int getSeconds(long millis) {
		return (int) (millis / 1000);
	}

	/**
	 * A byte count as text with one decimal, e.g. 1536 gives "1.5K" and 500 gives "500B".
	 */
	public static String getSize(long bytes) {
		if (bytes >= G_BYTES) {
			return String.format(Locale.US, "%.1fG", bytes * 1.0 / G_BYTES);
		} else if (bytes >= M_BYTES) {
			return String.format(Locale.US, "%.1fM", bytes * 1.0 / M_BYTES);
		} else if (bytes >= K_BYTES) {
			return String.format(Locale.US, "%.1fK", bytes * 1.0 / K_BYTES);
		}
		return bytes + "B";
	}
}
