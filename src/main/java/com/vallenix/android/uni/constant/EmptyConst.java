package com.vallenix.android.uni.constant;

/**
 * The uni name of truman's EmptyConst: the same constants, EMPTY_FORM_INSTANCE among them.
 */
public class EmptyConst extends com.vallenix.truman.constant.EmptyConst {
}
