package com.vallenix.android.common.ubb.renderer;

import android.graphics.Canvas;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

/**
 * Display object must implement this interface
 * 
 */
public interface IRenderable {
  /**
   * A object should calculate its bounding box relative to its parent.
   * 
   * @return top-left point should be the origin of the coordinate system
   */
  public FRect getBounds();

  /**
   * @param y
   *          y is the baseline of the text and is not the top of the text bbox
   * @param selectedStringBuilder
   *          if it's not null, it will append the selected string into it
   */
  public void render(Canvas canvas, float x, float y, FRect onScreenBBox, StringBuilder selectedStringBuilder,
      HighlightAreas highlightAreas, UbbPosition lineBottomUbbPosition, UbbSelectorPair ubbSelectorPair,
      boolean showSelect, FUbbParagraphView.RenderDelegate delegate);
}
