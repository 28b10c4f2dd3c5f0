package com.vallenix.android.common.ubb.renderer;

/**
 * Node of a parsed UBB document: paragraphs, their inline content and the glyphs and lines built
 * from them when typesetting.
 */
public abstract class FElement {
}
