package com.vallenix.android.common.util;

/**
 * Lenient number parsing: a null or unparsable string gives the default (0 unless given).
 */
public class NumberUtils {

    public static int toInt(String s) {
        return org.apache.commons.lang3.math.NumberUtils.toInt(s);
    }

    public static int toInt(String s, int defaultValue) {
        return org.apache.commons.lang3.math.NumberUtils.toInt(s, defaultValue);
    }

    public static float toFloat(String s) {
        return org.apache.commons.lang3.math.NumberUtils.toFloat(s);
    }
}
