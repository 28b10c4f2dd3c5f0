/*
 * A text span that also carries a link string; while rendering, it switches the shared Paint to a
 * fixed link color, draws as normal text, registers a clickable area and then restores the
 * previous color.
 */
package com.vallenix.android.common.ubb.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

/**
 * 对应UBB标准的u标签部分
 * 
 */
public class FUrlSpan extends FTextSpan {
  /**
   * A constant color, so links are not drawn with a theme color.
   */
  private static final int URL_COLOR = Color.parseColor("#3399ff");

  private String url;
  /**
   * The same Paint object given to the superclass, so setting its color here changes what
   * super.render draws.
   */
  private Paint paint;

  public FUrlSpan(String url, CharArray text, Paint paint) {
    super(text, paint);
    this.url = url;
    this.paint = paint;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public void render(Canvas canvas, float x, float y, FRect onScreenBBox, StringBuilder selectedStringBuilder,
      HighlightAreas highlightAreas, UbbPosition lineBottomUbbPosition, UbbSelectorPair ubbSelectorPair,
      boolean displaySelector, FUbbParagraphView.RenderDelegate delegate) {
    int oldColor = paint.getColor();
    paint.setColor(URL_COLOR);
    // The finally block restores the original color even if drawing throws, so other spans sharing
    // this Paint keep their color.
    try {
      super.render(canvas, x, y, onScreenBBox, selectedStringBuilder, highlightAreas, lineBottomUbbPosition,
          ubbSelectorPair, displaySelector, delegate);
      registerClickableArea(x, y, delegate);
    } finally {
      paint.setColor(oldColor);
    }
  }
}
