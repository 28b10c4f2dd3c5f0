/*
 * Adds the int constant -1 to the inherited empty-value constants.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbEmptyConst;

public class EmptyConst implements FbEmptyConst {
    public static final int EMPTY_ID = -1;
}
