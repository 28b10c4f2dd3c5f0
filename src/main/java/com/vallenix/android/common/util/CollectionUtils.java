package com.vallenix.android.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Joins the numbers with the separator, e.g. {12, 40} and "," give "12,40". Null or empty gives "".
	 */
	public static String join(int[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The reverse of join: "0,2" and "," give {0, 2}. Null, empty and blank parts are skipped, so ""
	 * gives an empty array.
	 */
	public static int[] splitToInt(String str, String separator) {
		List<Integer> list = new ArrayList<Integer>();
		if (str != null) {
			for (String part : str.split(java.util.regex.Pattern.quote(separator))) {
				if (!StringUtils.isBlank(part)) {
					list.add(Integer.parseInt(part.trim()));
				}
			}
		}
		return toIntArray(list);
	}

	public static int[] toIntArray(Collection<Integer> collection) {
		int[] result = new int[collection.size()];
		int i = 0;
		for (Integer n : collection) {
			result[i++] = n;
		}
		return result;
	}

	public static boolean[] toBooleanArray(Collection<Boolean> collection) {
		boolean[] result = new boolean[collection.size()];
		int i = 0;
		for (Boolean b : collection) {
			result[i++] = b;
		}
		return result;
	}

	/**
	 * Returns a new array without the length elements starting at index.
	 */
	public static int[] remove(int[] array, int index, int length) {
		int[] result = new int[array.length - length];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + length, result, index, array.length - index - length);
		return result;
	}

	/**
	 * Returns a new array of the component type clazz without the length elements starting at index.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] remove(T[] array, int index, int length, Class<T> clazz) {
		T[] result = (T[]) Array.newInstance(clazz, array.length - length);
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + length, result, index, array.length - index - length);
		return result;
	}
}
