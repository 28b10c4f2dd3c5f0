/*
 * Holds the ordered paragraphs that UbbParser produces, together with the layout settings used to
 * render them. These are padding on each side, the spacing between paragraphs and between lines,
 * the width, the font size, the text color, and whether the width is fixed. Until set, the
 * defaults are zero padding, 6 for both spacings, width 420, font size 32, black text and a fixed
 * width. Units are whatever the rendering code applies to these numbers.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class FDocument extends FElement {

    private float paddingTop = 0;
    private float paddingBottom = 0;
    private float paddingLeft = 0;
    private float paddingRight = 0;

    private float paragraphSpace = 6;
    private float lineSpace = 6;

    /**
     * Default layout width, used until setWidth is called.
     */
    private float width = 420;
    private float fontSize = 32;
    private int textColor = Color.BLACK;

    private boolean fixedWidth = true;

    /**
     * Paragraphs in the order they were added. getParagraphs returns this same list, not a copy.
     */
    private List<FParagraph> paras = new ArrayList<FParagraph>();

    public void addParagraph(FParagraph p) {
        paras.add(p);
    }

    public List<FParagraph> getParagraphs() {
        return paras;
    }

    public void setFixedWidth(boolean b) {
        this.fixedWidth = b;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getPaddingTop() {
        return paddingTop;
    }
    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }
    public float getPaddingBottom() {
        return paddingBottom;
    }
    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }
    public float getPaddingLeft() {
        return paddingLeft;
    }
    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }
    public float getPaddingRight() {
        return paddingRight;
    }
    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }
    public float getParagraphSpace() {
        return paragraphSpace;
    }
    public void setParagraphSpace(float paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
    }
    public float getLineSpace() {
        return lineSpace;
    }
    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }
    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public int getTextColor() {
        return textColor;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
