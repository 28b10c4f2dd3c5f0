/*
 * Builds SpannableStrings for TextViews: underline, bold or italic style, colors, text
 * appearances, clickable links, and images. Image spans sit on placeholder text such as "icon" or
 * "image", which the drawable covers when the text is drawn. When theming is on, resource ids
 * first pass through ThemeUtils so the themed drawable, color or style is used. Color builders
 * come in pairs: the ColorId variants resolve a resource id to a color, then hand off to the
 * raw-color variants.
 */
package com.vallenix.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.R;
import com.vallenix.android.common.theme.ThemeUtils;

public class SpanUtils {

    public static SpannableString buildUnderlineSpan(String string) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new UnderlineSpan(), 0, string.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The five-character placeholder "icon" is covered by the drawable, aligned to the bottom of
     * the line.
     */
    public static SpannableString buildIconSpan(Context context, int iconId) {
        if (ThemeUtils.isThemeEnable(context)) {
            iconId = ThemeUtils.processDrawableResId(context, iconId);
        }
        SpannableString spannableString = new SpannableString("icon");
        ImageSpan iconSpan = new ImageSpan(context, iconId, DynamicDrawableSpan.ALIGN_BOTTOM);
        spannableString.setSpan(iconSpan, 0, spannableString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Draws text onto the bgResId drawable as a bitmap, with the large text size and the
     * question-indicator color. bottomPadding is passed on to UIUtils.createTextBitmap. The result
     * is shown over the placeholder "label".
     */
    public static SpannableString buildLabelSpan(Context context, int bgResId, String text,
            int bottomPadding) {
        int textSize = (int) context.getResources().getDimension(R.dimen.text_large);
        int textBottomPadding = bottomPadding;
        int textColor = context.getResources().getColor(R.color.text_question_indicator);
        Drawable drawable = context.getResources().getDrawable(bgResId);
        Bitmap bitmap =
                UIUtils.createTextBitmap(drawable, text, textColor, textSize, 0, 0,
                        textBottomPadding, 0);
        SpannableString spannableString = new SpannableString("label");
        ImageSpan iconSpan = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
        spannableString.setSpan(iconSpan, 0, spannableString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString buildStyleSpan(Context context, String text, int style) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StyleSpan(style), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
     */
    public static SpannableString buildImageSpan(Context context, Bitmap bitmap) {
        SpannableString spannableString = new SpannableString("image");
        ImageSpan iconSpan = new ImageSpan(context, bitmap);
        spannableString.setSpan(iconSpan, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString buildSpanWithImageTail(Context context, int imgResId, String text) {
        // A space is added so the image sits apart from the text. Example: "abc" becomes "abc
        // image", and the span covers positions 4 to 9, which is the word "image".
        text += " ";
        SpannableString spannableString = new SpannableString(text + "image");
        if (ThemeUtils.isThemeEnable(context)) {
            imgResId = ThemeUtils.processDrawableResId(context, imgResId);
        }
        ImageSpan iconSpan =
                new ImageSpan(context, imgResId, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(iconSpan, text.length(), spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Adds a click span over the whole image span. A tap opens the image viewer for imageUrl from
     * whatever activity is current at tap time, not from the context given here.
     */
    public static SpannableString buildZoomableImageSpan(Context context, Bitmap bitmap,
            final String imageUrl) {
        SpannableString spannableString = buildImageSpan(context, bitmap);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FbActivityUtils.toImage(FbRuntime.getInstance().getCurrentActivity(), imageUrl);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * colorId is passed on as a raw color value, not resolved as a resource. A tap opens url in a
     * browser from the application context.
     */
    public static SpannableString buildLinkSpan(Context context, final String url, int colorId) {
        SpannableString spannableString = buildForegroundSpanWithColor(context, url, colorId);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FbActivityUtils.openBrowser(FbApplication.getInstance(), url);
            }
        }, 0, url.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString buildForegroundSpanWithColor(Context context, String string,
            int colorId) {
        return buildForegroundSpanWithColor(context, string, colorId, 0, string.length());
    }

    public static SpannableString buildForegroundSpanWithColorId(Context context, String string,
            int colorId) {
        return buildForegroundSpanWithColorId(context, string, colorId, 0, string.length());
    }

    /**
     * The color resource is first mapped to its themed version when theming is on, then resolved
     * to an actual color with getColor.
     */
    public static SpannableString buildForegroundSpanWithColorId(Context context, String string,
            int colorId, int start, int end) {
        if (ThemeUtils.isThemeEnable(context)) {
            colorId = ThemeUtils.processColorResId(context, colorId);
        }
        colorId = context.getResources().getColor(colorId);
        return buildForegroundSpanWithColor(context, string, colorId, start, end);
    }

    public static SpannableString buildForegroundSpanWithColor(Context context, String string,
            int color, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString buildTextAppearanceSpan(Context context, String string,
            int styleId) {
        return buildTextAppearanceSpan(context, string, styleId, 0, string.length());
    }

    /**
     * The style id always goes through processStyleResId, whether or not theming is enabled; the
     * other builders check isThemeEnable first.
     */
    public static SpannableString buildTextAppearanceSpan(Context context, String string,
            int styleId, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        styleId = ThemeUtils.processStyleResId(context, styleId);
        spannableString.setSpan(new TextAppearanceSpan(context, styleId), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
