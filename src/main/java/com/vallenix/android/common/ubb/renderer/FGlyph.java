/*
 * Base for elements drawn on a canvas. render draws highlight rectangles and then a selection
 * rectangle over the span, using bounds that each subclass supplies through getBounds. Both
 * rectangles take their horizontal extent from this glyph's width and their vertical extent from
 * the ancestor bound, so glyphs on one line get equal heights. A highlight is drawn for each
 * highlight area whose range covers the glyph's start position. The selection is drawn only when a
 * selection is being shown and the position lies inside it.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.vallenix.android.common.data.UbbView.HighlightArea;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.ClickableElement;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

/**
 * element that can be rendered on canvas.
 */
public abstract class FGlyph extends FElement implements IRenderable {

    /**
     * Translucent fill (alpha 42 of 255) used only by drawSelectArea. Subclasses that override
     * getPaint do not change it.
     */
    private Paint paint = new Paint();

    /**
     * Defaults to 1; subclasses may assign another count.
     */
    protected int blockNum = 1;

    protected FGlyph() {
        paint.setARGB(42, 130, 130, 255);
    }

    protected void registerClickableArea(float startx, float starty,
                                         FUbbParagraphView.RenderDelegate delegate) {
        // The rectangle is in canvas coordinates, with its top at starty plus the bound's y
        // offset, which is usually negative.
        FRect bound = getBounds();
        delegate.registerClickableElement(
                new ClickableElement(this,
                                     new FRect(startx, starty + bound.getY(),
                                               bound.getWidth(), bound.getHeight())));
    }

    @Override
    public void render(Canvas canvas, float startx, float starty, FRect ancestorBound,
                       StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
                       UbbPosition stringLinkStartPosition, UbbSelectorPair ubbSelectorPair,
                       boolean isForthSelect, FUbbParagraphView.RenderDelegate delegate) {
        this.drawHighLightAreas(canvas, startx, starty, ancestorBound, stringLinkStartPosition, ubbSelectorPair, highlightAreas);
        this.drawSelectArea(canvas, startx, starty, ancestorBound, stringLinkStartPosition, ubbSelectorPair, isForthSelect);
    }

    private void drawHighLightAreas(Canvas canvas, float startx, float starty, FRect ancestorBound, UbbPosition stringLinkStartPosition,
                                    UbbSelectorPair ubbSelectorPair, HighlightAreas highlightAreas) {
        // No selector pair means nothing is drawn. Solution mode or hide-all also suppresses
        // highlights.
        if (ubbSelectorPair != null) {
            if (ubbSelectorPair.getIsSolution() || ubbSelectorPair.isHideAll()) {
                return;
            }
            if (highlightAreas == null || highlightAreas.getHighlightAreaList() == null) {
                return;
            }
            Paint highLightPaint = new Paint();
            for (HighlightArea highlightArea : highlightAreas.getHighlightAreaList()) {
                // The test is half-open: the glyph is highlighted when its start is at or after
                // the area's upper position and strictly before its lower position.
                if ((stringLinkStartPosition.isAfter(highlightArea.getUpUbbPosition())
                     || stringLinkStartPosition.isSameWith(highlightArea.getUpUbbPosition()))
                    && highlightArea.getDownUbbPosition().isAfter(stringLinkStartPosition)) {
                    highLightPaint.setColor(UbbSelectorPair.HighlightColor.getRealColor(highlightArea.getHighlightColorIntValue()));
                    // The rectangle spans the glyph's width but the full height of the ancestor
                    // bound, offset from starty.
                    canvas.drawRect(startx, starty + ancestorBound.getY(), startx + getBounds().getWidth(), ancestorBound.getY() + starty + ancestorBound.getHeight(), highLightPaint);
                }
            }
        }
    }

    private void drawSelectArea(Canvas canvas, float startx, float starty, FRect ancestorBound, UbbPosition stringLinkStartPosition,
                                UbbSelectorPair ubbSelectorPair, boolean isForthSelect) {
        // Drawn only when the caller's isForthSelect flag is set, and never while the selection is
        // hidden, in highlight state or under hide-all.
        if (!isForthSelect) {
            return;
        }
        //高亮部分不显示选择框
        if (ubbSelectorPair != null && ubbSelectorPair.getSelectState() != UbbSelectorPair.SelectState.HIDE
            && ubbSelectorPair.getSelectState() != UbbSelectorPair.SelectState.HIGH_LIGHT
            && !ubbSelectorPair.isHideAll()) {
            if (stringLinkStartPosition.inSelectedArea(ubbSelectorPair)) {
                canvas.drawRect(startx, starty + ancestorBound.getY(), startx + getBounds().getWidth(), ancestorBound.getY() + starty + ancestorBound.getHeight(), paint);
            }
        }
    }

    /**
     * Subclasses may override this to supply their own paint; drawSelectArea always uses the
     * field.
     */
    protected Paint getPaint() {
        return paint;
    }


    public int getBlockNum() {
        return blockNum;
    }
}
