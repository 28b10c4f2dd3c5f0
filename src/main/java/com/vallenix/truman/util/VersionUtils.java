/*
 * Compares dotted numeric version strings; the sign of the result gives their order.
 */
package com.vallenix.truman.util;

public class VersionUtils {
	private static String SPLIT_CHAR = "\\.";
	
	public static int compareVersion(String ver1, String ver2) {
		// null sorts before any version and equals another null.
		if (ver1 == null)
			return ver2 == null ? 0 : -1;
		
		if (ver2 == null)
			return 1;
		
		// The dot is escaped because split takes a regex; non-numeric parts make Integer.valueOf
		// throw NumberFormatException.
		String[] v1 = ver1.split(SPLIT_CHAR);
		String[] v2 = ver2.split(SPLIT_CHAR);
		int lenv1 = v1.length;
		int lenv2 = v2.length;
		int minlen = Math.min(lenv1, lenv2);
		int idx = 0;
		while (idx < minlen) {
			int tempv1 = Integer.valueOf(v1[idx]);
			int tempv2 = Integer.valueOf(v2[idx]);
			// Example: 1.10 against 1.9 returns 10 - 9 = 1.
			if (tempv1 != tempv2)
				return tempv1 - tempv2;
			
			idx++;
		}
		
		// With an equal common prefix the longer version is greater, so 1.2 against 1.2.0 gives
		// -1.
		return lenv1 - lenv2;
	}
}
