/*
 * Records a point in laid-out UBB text as a chain of indices and offsets: paragraph, line, glyph,
 * then text span, plus the distance into that span. getX and getY add the stacked offsets to the
 * view origin. The ordering methods compare the indices lexicographically and treat a point at the
 * full width of a span as one step past it. inSelectedArea applies that ordering to the two ends
 * of a UbbSelectorPair, and copy transfers only the layout fields while getCopy duplicates every
 * field.
 */
package com.vallenix.android.common.ubb;

import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.util.UIUtils;

public class UbbPosition {

    /**
     * Twelve dip converted to pixels once, when the class is loaded.
     */
    public static final float BLANK_AREA_OFFSET_THRESHOLD = UIUtils.dip2pix(12);

    private float fUbbViewX = 0.0f;
    private float fUbbViewY = 0.0f;
    private float fScrollY = 0.0f;
    private int fParagraphIndex = 0;
    private float fParagraphOffset = 0.0f;
    private int fLineIndex = 0;
    private float fLineOffset = 0.0f;
    private int fGlyphIndex = 0;
    private float fGlyphOffset = 0.0f;
    private int fTextIndex = 0;
    private float fTextOffset = 0.0f;
    /**
     * Distance of the point from the left edge of the current glyph or text span; it equals
     * fGlyphWidthOrFTextWidth when the point sits on the span's right edge, which the ordering
     * methods count as the next index.
     */
    private float offsetInFGlyphOrFTextSpan = 0.0f;
    private float fGlyphWidthOrFTextWidth = 0.0f;
    private float fLineHeight = 0.0f;
    private float fLineWidth;

    private boolean inFTextSpan = false;
    private boolean inBlankArea = false;

    private int blockNumBeforeFParagraph = 0;
    private int blockIndexInFParagraph = 0;
    private int fontSize;

    /**
     * Takes the font size current in the FontPlugin singleton when the object is built; it is not
     * re-read afterwards.
     */
    public UbbPosition() {
        fontSize = FontPlugin.getInstance().getSize();
    }

    public UbbPosition(float fUbbViewX, float fUbbViewY, float fScrollY, int fParagraphIndex,
            float fParagraphOffset, int fLineIndex, float fLineOffset, int fGlyphIndex,
            float fGlyphOffset, int fTextIndex, float fTextOffset,
            float offsetInFGlyphOrFTextSpan, float fGlyphWidthOrFTextWidth, float fLineWidth,
            float fLineHeight, boolean inFTextSpan, boolean inBlankArea, int blockNumBeforeFParagraph,
            int blockIndexInFParagraph, int fontSize) {
        this.fUbbViewX = fUbbViewX;
        this.fUbbViewY = fUbbViewY;
        this.fScrollY = fScrollY;
        this.fParagraphIndex = fParagraphIndex;
        this.fParagraphOffset = fParagraphOffset;
        this.fLineIndex = fLineIndex;
        this.fLineOffset = fLineOffset;
        this.fGlyphIndex = fGlyphIndex;
        this.fGlyphOffset = fGlyphOffset;
        this.fTextIndex = fTextIndex;
        this.fTextOffset = fTextOffset;
        this.offsetInFGlyphOrFTextSpan = offsetInFGlyphOrFTextSpan;
        this.fGlyphWidthOrFTextWidth = fGlyphWidthOrFTextWidth;
        this.fLineWidth = fLineWidth;
        this.fLineHeight = fLineHeight;
        this.inFTextSpan = inFTextSpan;
        this.inBlankArea = inBlankArea;
        this.blockNumBeforeFParagraph = blockNumBeforeFParagraph;
        this.blockIndexInFParagraph = blockIndexInFParagraph;
        this.fontSize = fontSize;
    }

    public int getfParagraphIndex() {
        return fParagraphIndex;
    }

    public float getfParagraphOffset() {
        return fParagraphOffset;
    }

    public int getfLineIndex() {
        return fLineIndex;
    }

    public float getfLineOffset() {
        return fLineOffset;
    }

    public int getfGlyphIndex() {
        return fGlyphIndex;
    }

    public float getfGlyphOffset() {
        return fGlyphOffset;
    }

    public int getfTextIndex() {
        return fTextIndex;
    }

    public float getfTextOffset() {
        return fTextOffset;
    }

    public float getOffsetInFGlyphOrFTextSpan() {
        return offsetInFGlyphOrFTextSpan;
    }

    public float getfGlyphWidthOrFTextWidth() {
        return fGlyphWidthOrFTextWidth;
    }

    public float getfLineWidth() {
        return fLineWidth;
    }

    public float getfLineHeight() {
        return fLineHeight;
    }

    public boolean isInFTextSpan() {
        return inFTextSpan;
    }

    public boolean isInBlankArea() {
        return inBlankArea;
    }

    public int getBlockNumBeforeFParagraph() {
        return blockNumBeforeFParagraph;
    }

    public int getBlockIndexInFParagraph() {
        return blockIndexInFParagraph;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setfUbbViewX(float fUbbViewX) {
        this.fUbbViewX = fUbbViewX;
    }

    public void setfUbbViewY(float fUbbViewY) {
        this.fUbbViewY = fUbbViewY;
    }

    public void setfScrollY(float fScrollY) {
        this.fScrollY = fScrollY;
    }

    public void setfParagraphIndex(int fParagraphIndex) {
        this.fParagraphIndex = fParagraphIndex;
    }

    public void setfParagraphOffset(float fParagraphOffset) {
        this.fParagraphOffset = fParagraphOffset;
    }

    public void setfLineIndex(int fLineIndex) {
        this.fLineIndex = fLineIndex;
    }

    public void setfLineOffset(float fLineOffset) {
        this.fLineOffset = fLineOffset;
    }

    public void setfGlyphIndex(int fGlyphIndex) {
        this.fGlyphIndex = fGlyphIndex;
    }

    public void setfGlyphOffset(float fGlyphOffset) {
        this.fGlyphOffset = fGlyphOffset;
    }

    public void setfTextIndex(int fTextIndex) {
        this.fTextIndex = fTextIndex;
    }

    public void setfTextOffset(float fTextOffset) {
        this.fTextOffset = fTextOffset;
    }

    public void setOffsetInFGlyphOrFTextSpan(float offsetInFGlyphOrFTextSpan) {
        this.offsetInFGlyphOrFTextSpan = offsetInFGlyphOrFTextSpan;
    }

    public void setfGlyphWidthOrFTextWidth(float fGlyphWidthOrFTextWidth) {
        this.fGlyphWidthOrFTextWidth = fGlyphWidthOrFTextWidth;
    }

    public void setInFTextSpan(boolean inFTextSpan) {
        this.inFTextSpan = inFTextSpan;
    }

    public void setfLineWidth(float fLineWidth) {
        this.fLineWidth = fLineWidth;
    }

    public void setfLineHeight(float fLineHeight) {
        this.fLineHeight = fLineHeight;
    }

    public void setBlockNumBeforeFParagraph(int blockNumBeforeFParagraph) {
        this.blockNumBeforeFParagraph = blockNumBeforeFParagraph;
    }

    public void setBlockIndexInFParagraph(int blockIndexInFParagraph) {
        this.blockIndexInFParagraph = blockIndexInFParagraph;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Leaves fUbbViewX, fUbbViewY, fScrollY and inBlankArea unchanged, so the target keeps its own
     * view origin, scroll and blank-area flag; getCopy gives a full duplicate.
     */
    public void copy(UbbPosition ubbPosition) {
        fParagraphIndex = ubbPosition.fParagraphIndex;
        fParagraphOffset = ubbPosition.fParagraphOffset;
        fLineIndex = ubbPosition.fLineIndex;
        fLineOffset = ubbPosition.fLineOffset;
        fGlyphIndex = ubbPosition.fGlyphIndex;
        fGlyphOffset = ubbPosition.fGlyphOffset;
        fTextIndex = ubbPosition.fTextIndex;
        fTextOffset = ubbPosition.fTextOffset;
        offsetInFGlyphOrFTextSpan = ubbPosition.offsetInFGlyphOrFTextSpan;
        fGlyphWidthOrFTextWidth = ubbPosition.fGlyphWidthOrFTextWidth;
        fLineWidth = ubbPosition.fLineWidth;
        fLineHeight = ubbPosition.fLineHeight;
        inFTextSpan = ubbPosition.inFTextSpan;
        blockNumBeforeFParagraph = ubbPosition.blockNumBeforeFParagraph;
        blockIndexInFParagraph = ubbPosition.blockIndexInFParagraph;
        fontSize = ubbPosition.fontSize;
    }

    /**
     * Passes every field, including view origin, scroll and inBlankArea, to the full constructor;
     * all fields are primitives, so the result shares no state with this position.
     */
    public UbbPosition getCopy() {
        return new UbbPosition(fUbbViewX, fUbbViewY, fScrollY, fParagraphIndex, fParagraphOffset,
                fLineIndex, fLineOffset, fGlyphIndex, fGlyphOffset, fTextIndex, fTextOffset,
                offsetInFGlyphOrFTextSpan, fGlyphWidthOrFTextWidth, fLineWidth, fLineHeight,
                inFTextSpan, inBlankArea, blockNumBeforeFParagraph, blockIndexInFParagraph, fontSize);
    }

    /**
     * Screen X is the view origin plus the glyph, span and in-span offsets, e.g. 10 + 20 + 5 + 3 =
     * 38.
     */
    public float getX() {
        return fUbbViewX + fGlyphOffset + fTextOffset + offsetInFGlyphOrFTextSpan;
    }

    /**
     * Scroll is subtracted so the result follows the content on screen: view Y 100, scroll 40,
     * paragraph offset 200 and line offset 30 give 290.
     */
    public float getY() {
        return fUbbViewY - fScrollY + fParagraphOffset + fLineOffset;
    }

    /**
     * Same sum as getX without the view origin, giving X relative to the view.
     */
    public float getXInUbbView() {
        return fGlyphOffset + fTextOffset + offsetInFGlyphOrFTextSpan;
    }

    /**
     * Adds the blocks before the paragraph to the index within it, plus one when the point is on
     * the right edge of a non-empty span: 3 + 2 with offset 8 of width 8 gives 6, offset 4 gives
     * 5, and a zero width never adds one.
     */
    public int getBlockIndex() {
        return  blockNumBeforeFParagraph + blockIndexInFParagraph + (offsetInFGlyphOrFTextSpan == fGlyphWidthOrFTextWidth && fGlyphWidthOrFTextWidth > 0 ? 1 : 0);
    }

    /**
     * Inclusive at the up end and exclusive at the down end, so a point exactly at the down
     * selector is outside the selection.
     */
    public boolean inSelectedArea(UbbSelectorPair ubbSelectorPair) {
        UbbPosition up = ubbSelectorPair.getUpUbbSelectorPosition();
        UbbPosition down = ubbSelectorPair.getDownUbbSelectorPosition();
        return (isAfter(up) || isSameWith(up)) && down.isAfter(this);
    }

    /**
     * Strict lexicographic order over paragraph, line, glyph and effective text index; equal keys
     * return false, so a position is never after itself.
     */
    public boolean isAfter(UbbPosition ubbPosition) {
        if (fParagraphIndex > ubbPosition.getfParagraphIndex()) {
            return true;
        } else if (fParagraphIndex < ubbPosition.getfParagraphIndex()) {
            return false;
        } else {
            if (fLineIndex > ubbPosition.getfLineIndex()) {
                return true;
            } else if (fLineIndex < ubbPosition.getfLineIndex()) {
                return false;
            } else {
                if (fGlyphIndex > ubbPosition.getfGlyphIndex()) {
                    return true;
                } else if (fGlyphIndex < ubbPosition.getfGlyphIndex()) {
                    return false;
                } else {
                    // The effective text index adds one for a point on a span's right edge, so the
                    // end of span 4 ranks equal to the start of span 5: 4 + 1 against 5 + 0 is not
                    // after.
                    if (fTextIndex + (offsetInFGlyphOrFTextSpan == fGlyphWidthOrFTextWidth && fGlyphWidthOrFTextWidth > 0 ? 1 : 0) > ubbPosition.getfTextIndex() + (ubbPosition.getOffsetInFGlyphOrFTextSpan() == ubbPosition.getfGlyphWidthOrFTextWidth() && ubbPosition.getfGlyphWidthOrFTextWidth() > 0 ? 1 : 0)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Compares only glyph and effective text index, ignoring paragraph and line, so points on
     * different lines compare as if they shared one line.
     */
    public boolean isHorizonalAfter(UbbPosition ubbPosition) {
        if (fGlyphIndex > ubbPosition.getfGlyphIndex()) {
            return true;
        } else if (fGlyphIndex < ubbPosition.getfGlyphIndex()) {
            return false;
        } else {
            if (fTextIndex + (offsetInFGlyphOrFTextSpan == fGlyphWidthOrFTextWidth && fGlyphWidthOrFTextWidth > 0 ? 1 : 0) > ubbPosition.getfTextIndex() + (ubbPosition.getOffsetInFGlyphOrFTextSpan() == ubbPosition.getfGlyphWidthOrFTextWidth() && ubbPosition.getfGlyphWidthOrFTextWidth() > 0 ? 1 : 0)) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Equality over the same effective key as isAfter; in-span offsets below the span width are
     * ignored, so two points inside one span count as the same.
     */
    public boolean isSameWith(UbbPosition compareUbbPosition) {
        if (fParagraphIndex == compareUbbPosition.getfParagraphIndex() && fLineIndex == compareUbbPosition.getfLineIndex()
                && fGlyphIndex == compareUbbPosition.getfGlyphIndex()
                && fTextIndex + (offsetInFGlyphOrFTextSpan == fGlyphWidthOrFTextWidth && fGlyphWidthOrFTextWidth > 0 ? 1 : 0) == compareUbbPosition.getfTextIndex() + (compareUbbPosition.getOffsetInFGlyphOrFTextSpan() == compareUbbPosition.getfGlyphWidthOrFTextWidth() && compareUbbPosition.getfGlyphWidthOrFTextWidth() > 0 ? 1 : 0)) {
            return true;
        }
        return false;
    }

}
