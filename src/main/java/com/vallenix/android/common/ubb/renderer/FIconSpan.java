/*
 * Draws a bitmap inline with text so that the bitmap's vertical centre sits on the centre of the
 * paint's text box. render lets the superclass run first, then moves the baseline y up by the top
 * edge from getBounds and draws the bitmap there. getBounds builds a rectangle relative to the
 * baseline from the paint's font metrics and the bitmap size, and recomputes it on every call.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

/**
 * 用于在文字中插入与文字垂直居中的图像
 */
public class FIconSpan extends FGlyph {

    private Bitmap bitmap;
    private Paint paint;

    public FIconSpan(Bitmap bitmap, Paint paint) {
        this.bitmap = bitmap;
        this.paint = paint;
    }

    @Override
    public void render(Canvas canvas, float x, float y, FRect wrappingRect,
            StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
            UbbPosition ubbPosition, UbbSelectorPair ubbSelectorPair, boolean showSelect,
            FUbbParagraphView.RenderDelegate renderDelegate) {
        super.render(canvas, x, y, wrappingRect, selectedStringBuilder, highlightAreas, ubbPosition,
                ubbSelectorPair, showSelect, renderDelegate);

        FRect bounds = getBounds();
        // The incoming y is the baseline and the top from getBounds is negative, so adding it
        // raises the draw point to the bitmap's top edge.
        y += bounds.getY();
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    @Override
    public FRect getBounds() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Bitmap bitmap = getBitmap();
        float x = 0;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // Ascent is negative, so this is the height of the text centre above the baseline; with
        // ascent -20 and descent 5 it is 25 / 2 - 5 = 7.5.
        float baseLine = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        float iconToCenterLine = height / 2;
        float lower = iconToCenterLine + baseLine;
        // For a 40 px tall icon, lower = 20 + 7.5 = 27.5, so the top is at -27.5 and the bottom at
        // 12.5, which puts the icon's centre at -7.5, on the text centre.
        float upper = -lower;
        return new FRect(x, upper, width, height);
    }

    private Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected Paint getPaint() {
        return paint;
    }
}
