/*
 * A formula drawn from an image whose url the typeset delegate builds from the latex and the text
 * size. The preset size used before the image loads is each ratio from the formula times the text
 * size, truncated and kept at least 1. For example, a width ratio of 2.5 at text size 32 gives 80,
 * and a ratio of 0 gives 1. It is built through the three-argument FBitmapSpan constructor, so no
 * loading placeholder or cover layer is drawn. When the last draw had to scale the image down,
 * render registers the drawn area as clickable.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.ClickableElement;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

/**
 * Formula span rendered from a formula image url.
 */
public class FFormulaSpan extends FBitmapSpan {

    /**
     * Source of the latex and of the width and height ratios.
     */
    private FFormula formula;

    public FFormulaSpan(FFormula f, float maxWidth,
                        FUbbParagraphView.TypesetDelegate typesetDelegate, Paint p) {
        super(maxWidth, typesetDelegate, p);
        this.formula = f;
    }

    @Override
    public void render(Canvas canvas, float startx, float starty, FRect ancestorBound,
                       StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
                       UbbPosition stringLinkStartPosition, UbbSelectorPair ubbSelectorPair, boolean isForthSelect,
                       FUbbParagraphView.RenderDelegate delegate) {
        super.render(canvas, startx, starty, ancestorBound, selectedStringBuilder,
                     highlightAreas, stringLinkStartPosition, ubbSelectorPair, isForthSelect, delegate);
        // isShrunk reflects the draw that super.render just did, so the clickable area tracks the
        // current frame. Its rectangle is the bounds placed at startx with the same vertical
        // offset as the bitmap.
        if (isShrunk()) {
            FRect bound = getBounds();
            delegate.registerClickableElement(
                    new ClickableElement(this,
                                         new FRect(startx, starty + bound.getY(),
                                                   bound.getWidth(), bound.getHeight())
                    )
            );
        }
    }

    public String getLatex() {
        return formula.getLatex();
    }

    protected String getBitmapUrl() {
        // Truncates the text size to int. The returned url also serves as the key for the bitmap
        // cache lookup.
        return getTypesetDelegate().getFormulaUrl(formula.getLatex(), (int) getPaint().getTextSize());
    }

    protected int getPresetWidth() {
        // getPaint here is the text paint passed to FBitmapSpan, not FGlyph's selection paint.
        float fontSize = getPaint().getTextSize();
        int presetWidth = (int) (formula.getWidthRatio() * fontSize);
        presetWidth = presetWidth <= 0 ? 1 : presetWidth;
        return  presetWidth;
    }

    protected int getPresetHeight() {
        float fontSize = getPaint().getTextSize();
        int presetHeight = (int) (formula.getHeightRatio() * fontSize);
        presetHeight = presetHeight <= 0 ? 1 : presetHeight;
        return presetHeight;
    }
}
