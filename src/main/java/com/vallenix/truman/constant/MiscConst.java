/*
 * Defines shared constants: the UTF-8 encoding name, list page size 15 and the HTML MIME type. It
 * also provides a lazily created singleton for code that expects an FbMiscConst object.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbMiscConst;

public class MiscConst implements FbMiscConst {
    private MiscConst() {}

    /**
     * volatile lets the double-checked creation publish a fully built instance to other threads.
     */
    private static volatile MiscConst me;

    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final int PAGE_SIZE = 15;
    public static final String MIME_TYPE_HTML = "text/html";

    public static MiscConst getInstance() {
        if (me == null) {
            synchronized (MiscConst.class) {
                if (me == null) {
                    me = new MiscConst();
                }
            }
        }
        return me;
    }
}
