package com.vallenix.android.common.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log. The tag may be a String, a Class or any object; a Class or
 * an object is logged under its simple class name.
 */
public class L {

	public static void d(Object tag, String msg) {
		Log.d(tagOf(tag), msg);
	}

	public static void i(Object tag, String msg) {
		Log.i(tagOf(tag), msg);
	}

	public static void w(Object tag, String msg) {
		Log.w(tagOf(tag), msg);
	}

	public static void e(Object tag, String msg) {
		Log.e(tagOf(tag), msg);
	}

	public static void e(Object tag, String msg, Throwable e) {
		Log.e(tagOf(tag), msg, e);
	}

	public static void e(Object tag, Throwable e) {
		Log.e(tagOf(tag), String.valueOf(e), e);
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		Class<?> clazz = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		// An anonymous class has an empty simple name, so the binary name without package is used.
		String name = clazz.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
