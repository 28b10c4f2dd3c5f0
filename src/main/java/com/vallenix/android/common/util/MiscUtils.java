package com.vallenix.android.common.util;

public class MiscUtils {

	/**
	 * Ids sent as one request parameter, comma-joined: {5, 8} gives "5,8"; null or empty gives "".
	 */
	public static String idsToString(int[] ids) {
		return CollectionUtils.join(ids, ",");
	}

	/**
	 * Whether the feedback text is a hidden "magic" command, in which case the feedback screen
	 * does not submit it. The command text is not part of this source, so no text is taken as one
	 * and every feedback is submitted.
	 */
	public static boolean checkMagic(String feedback) {
		return false;
	}
}
