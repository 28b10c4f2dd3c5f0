package com.vallenix.android.common.ubb.renderer;

/**
 * [br]: ends the current line of the paragraph.
 */
public class FLineBreak extends FElement {
}
