package com.vallenix.android.common.ubb.renderer;

/**
 * Line format shared by the paragraphs of one view: indents of each line, and the ellipsis that
 * ends the last line allowed by maxLines together with that line's right indent.
 */
public class FFormat {

    private float indentBefore;
    private float indentAfter;
    private float lastLineIndentAfter;
    private char[] ellipsis;

    public float getIndentBefore() {
        return indentBefore;
    }

    public void setIndentBefore(float indentBefore) {
        this.indentBefore = indentBefore;
    }

    public float getIndentAfter() {
        return indentAfter;
    }

    public void setIndentAfter(float indentAfter) {
        this.indentAfter = indentAfter;
    }

    public float getLastLineIndentAfter() {
        return lastLineIndentAfter;
    }

    public void setLastLineIndentAfter(float lastLineIndentAfter) {
        this.lastLineIndentAfter = lastLineIndentAfter;
    }

    /**
     * The characters of the ellipsis, read by FParagraph into a CharArray.
     */
    public char[] getEllipsis() {
        return ellipsis;
    }

    public void setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis.toCharArray();
    }
}
