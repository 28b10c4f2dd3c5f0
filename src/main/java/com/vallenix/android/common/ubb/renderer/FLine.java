/*
 * One typeset row: an ordered list of glyphs, an optional trailing ellipsis glyph, and left and
 * right indents. getBounds gives a rectangle measured from the baseline and caches it until add is
 * called. render turns the top y it is given into a baseline, places glyphs left to right by
 * advancing x by each glyph's width, records each glyph's index in the UbbPosition, and totals the
 * glyphs' blockNum.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Canvas;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

import java.util.ArrayList;
import java.util.List;

public class FLine extends FElement implements IRenderable {

    // line的绘制div数
    private int blockNum;

    private List<FGlyph> glyphs = new ArrayList<FGlyph>();

    private float indentBefore = 0;

    private float indentAfter = 0;

    /**
     * Cached result of getBounds; null means it must be recomputed, and add resets it to null.
     */
    private FRect bounds = null;

    private FGlyph ellipsis;

    public FLine() {
    }

    public FLine(FGlyph ellipsis) {
        this.ellipsis = ellipsis;
    }

    public List<FGlyph> getGlyphs() {
        return glyphs;
    }

    public void add(FGlyph glyph) {
        glyphs.add(glyph);
        bounds = null;
    }

    @Override
    public void render(Canvas canvas, float x, float y, FRect wrappingRect,
            StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
            UbbPosition ubbPosition, UbbSelectorPair ubbSelectorPair, boolean showSelect,
            FUbbParagraphView.RenderDelegate delegate) {
        FRect bounds = getBounds();
        // The caller passes the line's top, and the bounds top is zero or negative, so subtracting
        // it gives the baseline; a top of -27.5 with y = 6 gives a baseline of 33.5.
        y -= bounds.getY();
        int index = 0;
        x += indentBefore;

        // Reset on every render, so getBlockNum reports only the totals from the latest render and
        // is 0 before the first one.
        blockNum = 0;
        for (FGlyph glyph : glyphs) {
            ubbPosition.setfGlyphIndex(index++);
            glyph.render(canvas, x, y, getBounds(), selectedStringBuilder, highlightAreas,
                    ubbPosition, ubbSelectorPair, showSelect, delegate);
            x += glyph.getBounds().getWidth();
            blockNum += glyph.blockNum;
        }
        // The ellipsis is drawn at the x reached after the last glyph, so it always follows the
        // content.
        if (ellipsis != null) {
            ellipsis.render(canvas, x, y, getBounds(), selectedStringBuilder, highlightAreas,
                    ubbPosition, ubbSelectorPair, showSelect, delegate);
        }
    }

    @Override
    public FRect getBounds() {
        if (bounds == null) {
            float x = 0;
            float y = 0;
            float width = 0;
            float height = 0;

            width += indentBefore;

            for (FGlyph glyph : glyphs) {
                FRect glyphBounds = glyph.getBounds();
                // y starts at 0, the baseline, so the top is never below the baseline; height
                // tracks the lowest bottom edge (top plus height) of any glyph.
                y = Math.min(y, glyphBounds.getY());
                height = Math.max(height, glyphBounds.getHeight() + glyphBounds.getY());
                width += glyphBounds.getWidth();
            }
            if (ellipsis != null) {
                FRect ellipsisBounds = ellipsis.getBounds();
                y = Math.min(y, ellipsisBounds.getY());
                height = Math.max(height, ellipsisBounds.getHeight() + ellipsisBounds.getY());
                width += ellipsisBounds.getWidth();
            }

            width += indentAfter;

            // height - y is the full extent; text spanning -20 to 5 plus an icon spanning -27.5 to
            // 12.5 gives y = -27.5 and a height of 12.5 + 27.5 = 40.
            bounds = new FRect(x, y, width, height - y);
        }
        return bounds;
    }

    public void setIndentBefore(float indentBefore) {
        this.indentBefore = indentBefore;
    }

    public void setIndentAfter(float indentAfter) {
        this.indentAfter = indentAfter;
    }

    public int getBlockNum() {
        return blockNum;
    }
}
