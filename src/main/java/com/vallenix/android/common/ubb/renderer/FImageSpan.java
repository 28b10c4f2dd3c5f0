/*
 * Inline image glyph built on FBitmapSpan: it supplies the bitmap URL, taken from the typeset
 * delegate by image id and maximum width, and the preset size from the wrapped FImage. After the
 * superclass renders, it registers a clickable area at the same draw position through the render
 * delegate.
 */
package com.vallenix.android.common.ubb.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

public class FImageSpan extends FBitmapSpan {

    private FImage image;

    public FImageSpan(FImage image, float maxWidth, FUbbParagraphView.TypesetDelegate typesetDelegate,
            Paint paint, Context context) {
        super(maxWidth, typesetDelegate, paint, context, true);
        this.image = image;
    }

    @Override
    public void render(Canvas canvas, float x, float y, FRect wrappingRect,
            StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
            UbbPosition ubbPosition, UbbSelectorPair ubbSelectorPair, boolean showSelect,
            FUbbParagraphView.RenderDelegate renderDelegate) {
        super.render(canvas, x, y, wrappingRect, selectedStringBuilder, highlightAreas, ubbPosition,
                ubbSelectorPair, showSelect, renderDelegate);
        // The clickable area is registered at the same x and y the superclass was given, so taps
        // are matched to where this image was drawn.
        registerClickableArea(x, y, renderDelegate);
    }

    @Override
    protected String getBitmapUrl() {
        // The maximum width is truncated to an int before it is passed, so a width of 320.7
        // requests 320.
        return getTypesetDelegate().getImageUrl(image.getImageId(), (int) getMaxWidth(), 0);
    }

    @Override
    protected int getPresetWidth() {
        // A missing, zero or negative preset width is reported as 1, so callers always get a
        // positive size; a preset of 0 becomes 1.
        return image.getPresetWidth() <= 0 ? 1 : image
                .getPresetWidth();
    }

    @Override
    protected int getPresetHeight() {
        return image.getPresetHeight() <= 0 ? 1 : image
                .getPresetHeight();
    }

    public String getImageId() {
        return image.getImageId();
    }
}
