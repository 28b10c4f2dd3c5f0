package com.vallenix.android.common.util;

/**
 * Array helpers, handed on to commons-lang3.
 */
public class ArrayUtils {

	public static final int[] EMPTY_INT_ARRAY = org.apache.commons.lang3.ArrayUtils.EMPTY_INT_ARRAY;

	public static boolean isEmpty(int[] array) {
		return org.apache.commons.lang3.ArrayUtils.isEmpty(array);
	}

	public static boolean isEmpty(Object[] array) {
		return org.apache.commons.lang3.ArrayUtils.isEmpty(array);
	}

	/**
	 * Unboxes each element; a null element throws NullPointerException.
	 */
	public static int[] toIntArray(Integer[] array) {
		return org.apache.commons.lang3.ArrayUtils.toPrimitive(array);
	}
}
