package com.vallenix.android.common.ubb.renderer;

import com.vallenix.android.common.util.UIUtils;

/**
 * Defaults of the UBB renderer.
 */
public class UbbConst {

    /**
     * Colour of [em] text whose value is neither a colour resource nor a colour.
     */
    public static final int DEFAULT_EM_COLOR = 0xFFFF6633;

    /**
     * Left and right indent of each line in a UBB view, in pixels. The selector popup keeps its
     * arrow inside them.
     */
    public static final int DEFAULT_INDENT_BEFORE = UIUtils.dip2pix(15);

    public static final int DEFAULT_INDENT_AFTER = UIUtils.dip2pix(15);
}
