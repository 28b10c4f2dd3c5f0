/*
 * Bounds a tip-code range from 40000 to 49999 and places one code inside it.
 */
package com.vallenix.android.uni.constant;

public class TipConst {
    public static final int TIP_START = 40000;
    public static final int SIKAO_YUYIN_CLIENT = 40002;

    public static final int TIP_END = 49999;
}
