/*
 * A run of text together with its font style; getPaint turns the style into a Paint derived from a
 * base paint, and FParagraph uses it when laying out text. The style defaults to
 * FFontStyle.getDefaultStyle until it is replaced.
 */
package com.vallenix.android.common.ubb.renderer;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.vallenix.android.common.theme.ThemeUtils;

public class FText extends FElement {

    private FFontStyle fontStyle = FFontStyle.getDefaultStyle();
    private String content;

    public FText() {
    }

    public FText(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void appendContent(String content) {
        // Assigning directly when content is null avoids Java string concatenation producing a
        // "null" prefix.
        if (this.content == null) {
            this.content = content;
        } else {
            this.content += content;
        }
    }

    public FFontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FFontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getColorResId() {
        return fontStyle.getColorResId();
    }

    public Paint getPaint(Paint paint, Context context) {
        // A copy is styled so the caller's base paint stays unchanged; bold and italic combine
        // into one sans-serif typeface style.
        Paint textPaint = new Paint(paint);
        int typefaceStyleCode = Typeface.NORMAL;
        if (fontStyle.isBold() && fontStyle.isItalic()) {
            typefaceStyleCode = Typeface.BOLD_ITALIC;
        } else if (fontStyle.isBold()) {
            typefaceStyleCode = Typeface.BOLD;
        } else if (fontStyle.isItalic()) {
            typefaceStyleCode = Typeface.ITALIC;
        }
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, typefaceStyleCode));
        textPaint.setUnderlineText(fontStyle.isUnderline());
        textPaint.setStrikeThruText(fontStyle.isStrikeThrough());

        int colorId = getColorResId();
        // A resource id of 0 means none: an explicit colour from the style is used if there is
        // one, otherwise the base colour is kept.
        if (colorId == 0) {
            Integer color = fontStyle.getColor();
            if (color != null) {
                textPaint.setColor(color);
            }
        } else {
            // A resource colour is mapped through ThemeUtils before it is resolved; without a
            // context it is skipped and the base colour remains.
            if (context != null) {
                colorId = ThemeUtils.processColorResId(context, colorId);
                textPaint.setColor(context.getResources().getColor(colorId));
            }
        }
        return textPaint;
    }

    @Override
    public String toString() {
        // The style's string form is prefixed to the content, and a null content appears as
        // "null".
        return fontStyle.toString() + content;
    }
}
