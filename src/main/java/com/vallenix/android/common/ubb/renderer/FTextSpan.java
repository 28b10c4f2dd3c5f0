/*
 * Measures, draws and hit-tests one run of characters that share a single Paint, for use inside a
 * paragraph layout. The constructor precomputes per-character x offsets into the CharArray's
 * offset table, and the hit-testing, long-press and selection code all read positions from that
 * table. Selection and highlight drawing turn paragraph/line/glyph/char positions into an index
 * range within this span. That range is then filled with a rectangle and can be appended to a
 * StringBuilder. The Paint is held by reference, so a themed color set in resetPaintIfNeed changes
 * that same Paint object.
 */
package com.vallenix.android.common.ubb.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import com.vallenix.android.common.data.UbbView.HighlightArea;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;
import com.vallenix.android.common.util.CharUtils;

/**
 * FUbbParagraph的一部分。
 * 
 * 显示没有属性(颜色、字体等)变化的连续文字。
 * 
 */
public class FTextSpan extends FGlyph {
  /**
   * Characters are not copied; every index handed out by this class is relative to
   * text.getStart(), while Paint calls use absolute array positions.
   */
  private CharArray text;
  /**
   * Held by reference, so setColor here or in a subclass mutates the caller's Paint.
   */
  private Paint paint;
  /**
   * value为R.color($colorname)，会在resetPaintIfNeed(Context context) 函数动态设置真正的color颜色
   */
  private int colorResId = 0;
  /**
   * Computed on the first getBounds call and cached after that.
   */
  private FRect bounds;
  /**
   * 因为最后一个字的width要特殊处理，特意记录
   */
  private float widthOfTheLastChar = 0;

  /**
   * The constructor does not copy the characters so the caller must not modify
   * them after calling the constructor.
   * 
   * @param text
   *          characters for this FTextSpan.
   * @param paint
   *          paint used to measure and draw the characters.
   */
  public FTextSpan(CharArray text, Paint paint) {
    this.text = text;
    this.paint = paint;
    // Each character counts as one block, which is why dealLongPress shifts the block index by the
    // same step as the char index.
    this.blockNum = text.size();
    setCharOffsets();
  }

  public FTextSpan(CharArray text, Paint paint, int colorResId) {
    this(text, paint);
    this.colorResId = colorResId;
  }

  /**
   * Fills offsets relative to the span start by summing single-character widths; for widths 8, 10,
   * 12 the table becomes [0, 8, 18] and widthOfTheLastChar becomes 12.
   */
  private void setCharOffsets() {
    float[] charOffsets = text.getCharOffsets();
    // With no table, widthOfTheLastChar stays 0.
    if (charOffsets == null || charOffsets.length == 0) {
      return;
    }
    charOffsets[0] = 0;
    for (int i = text.getStart() + 1; i < text.getEnd(); ++i) {
      float offsetOfPreChar = charOffsets[i - text.getStart() - 1];
      float widthOfPreChar = paint.measureText(text.getData(), i - 1, 1);
      charOffsets[i - text.getStart()] = offsetOfPreChar + widthOfPreChar;
    }
    widthOfTheLastChar = paint.measureText(text.getData(), text.getEnd() - 1, 1);
  }

  @Override
  public FRect getBounds() {
    if (bounds == null) {
      Paint.FontMetrics fm = paint.getFontMetrics();
      float x = 0;
      // Top is the ascent relative to the baseline, so the box is positioned from the baseline.
      float y = fm.ascent;
      float w = paint.measureText(text.getData(), text.getStart(), text.size());
      float h = fm.descent - fm.ascent;
      bounds = new FRect(x, y, w, h);
    }
    return bounds;
  }

  /**
   * 去掉末尾空格后的文字宽度
   */
  public float getWidthWithoutEndSpaces() {
    char[] data = text.getData();
    int end = text.getEnd();
    // Walks back over trailing spaces; an all-space span measures 0 characters and returns 0.
    while (end > text.getStart() && CharUtils.isSpace(data[end - 1])) {
      --end;
    }
    return paint.measureText(text.getData(), text.getStart(), end - text.getStart());
  }

  /**
   * 当textOffset不在文字上的时候，会返回假的Index，为最近的文字Index，或者是大于等于文字数量的int值
   * 
   * @param textOffset
   * @return Pair(FTextIndex, FTextOffset, FTextWidth)
   */
  public Pair<Integer, Pair<Float, Float>> getTextIndexAndTextOffsetAndWidth(float textOffset) {
    float[] charOffsets = text.getCharOffsets();
    if (charOffsets.length == 0) {
      return new Pair<Integer, Pair<Float, Float>>(0, new Pair<Float, Float>(0f, 0f));
    }
    // Any non-positive offset snaps to the first character.
    if (textOffset <= 0) {
      return new Pair<Integer, Pair<Float, Float>>(0, new Pair<Float, Float>(0f, paint.measureText(text.getData(),
          text.getStart(), 1)));
    }
    // Because charOffsets[0] is 0 and textOffset is positive here, the loop never breaks on the
    // first character, so the returned index is at least 0; offsets [0, 10, 22] with textOffset 15
    // break at the third char and return index 1, offset 10.
    int i = text.getStart();
    for (; i < text.getEnd(); ++i) {
      // When nothing exceeds textOffset, the loop ends at getEnd and the last character is
      // returned.
      if (charOffsets[i - text.getStart()] > textOffset) {
        break;
      }
    }
    // i是大于手指offset的第一个字符的index
    return new Pair<Integer, Pair<Float, Float>>(i - text.getStart() - 1, new Pair<Float, Float>(charOffsets[i
        - text.getStart() - 1], paint.measureText(text.getData(), i - 1, 1)));
  }

  /**
   * 
   * @param textIndex
   * @return 对应的Index的FText，不存在也会返回最后一个字
   */
  public Pair<Float, Float> getTextOffsetAndWidth(int textIndex) {
    // Indexes at or past the size clamp to the last character.
    return textIndex >= text.size()
        ? new Pair<Float, Float>(text.getCharOffsets()[text.size() - 1], paint.measureText(text.getData(),
            text.size() - 1 + text.getStart(), 1))
        : new Pair<Float, Float>(text.getCharOffsets()[textIndex],
            paint.measureText(text.getData(), text.getStart() + textIndex, 1));
  }

  /**
   * Starts both selectors at the pressed character, then widens the selection to up to three
   * characters: two forward if possible, else one each side, else backward.
   */
  public void dealLongPress(Context context, UbbPosition ubbPosition) {
    UbbSelectorPair ubbSelectorPair = UbbSelectorPair.getInstance(context);
    ubbSelectorPair.copyUbbSelectorPositionUpAndDownAtSameTime(ubbPosition);
    int blockIndex = ubbPosition.getBlockIndexInFParagraph();
    float[] charOffsets = text.getCharOffsets();
    final int fTextIndex = ubbPosition.getfTextIndex();
    if (fTextIndex + 2 < blockNum) {
      setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getDownUbbSelectorPosition(),
          fTextIndex + 2, charOffsets, blockIndex + 2);
    } else if (fTextIndex + 1 < blockNum) {
      if (fTextIndex - 1 >= 0) {
        setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getUpUbbSelectorPosition(),
            fTextIndex - 1, charOffsets, blockIndex - 1);
        setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getDownUbbSelectorPosition(),
            fTextIndex + 1, charOffsets, blockIndex + 1);
      } else {
        setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getDownUbbSelectorPosition(),
            fTextIndex + 1, charOffsets, blockIndex + 1);
      }
    } else if (fTextIndex - 2 >= 0) {
      setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getUpUbbSelectorPosition(),
          fTextIndex - 2, charOffsets, blockIndex - 2);
    } else if (fTextIndex - 1 >= 0) {
      setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(ubbSelectorPair.getUpUbbSelectorPosition(),
          fTextIndex - 1, charOffsets, blockIndex - 1);
    }
    // Up starts at the left edge of its character and down ends at the right edge of its
    // character, so whole characters are selected.
    ubbSelectorPair.getUpUbbSelectorPosition().setOffsetInFGlyphOrFTextSpan(0);
    ubbSelectorPair.getDownUbbSelectorPosition().setOffsetInFGlyphOrFTextSpan(
        ubbSelectorPair.getDownUbbSelectorPosition().getfGlyphWidthOrFTextWidth());
  }

  /**
   * @param ubbPosition
   *          被设置的UbbPosition
   * @param fTextIndex
   *          设置的Index
   * @param charOffsets
   *          FTextSpan中的offsets
   * @param blockIndex
   *          FTextSpan的blockIndex
   */
  private void setFTextIndexAndFTextOffsetAndFTextWidthAndBlockIndex(UbbPosition ubbPosition, int fTextIndex,
      float[] charOffsets, int blockIndex) {
    ubbPosition.setfTextIndex(fTextIndex);
    // charOffsets is indexed relative to the span start, while the width is measured at the
    // absolute array position.
    ubbPosition.setfTextOffset(charOffsets[fTextIndex]);
    ubbPosition.setfGlyphWidthOrFTextWidth(paint.measureText(text.getData(), text.getStart() + fTextIndex, 1));
    ubbPosition.setBlockIndexInFParagraph(blockIndex);
  }

  /**
   * @param x
   * @param y
   *          y is the baseline of the text and is not the top of the cursor/char
   *          bbox
   * @param selectedStringBuilder
   *          if it's not null, it will append the selected string into it
   */
  @Override
  public void render(Canvas canvas, float x, float y, FRect onScreenBBox, StringBuilder selectedStringBuilder,
      HighlightAreas highlightAreas, UbbPosition lineBottomUbbPosition, UbbSelectorPair ubbSelectorPair,
      boolean displaySelector, final FUbbParagraphView.RenderDelegate delegate) {
    // Draws the glyphs first, then stored highlights, then the live selection, so the selection
    // rectangle is painted last.
    canvas.drawText(text.getData(), text.getStart(), text.size(), x, y, paint);
    drawHighLightAreas(canvas, x, y, onScreenBBox, lineBottomUbbPosition, ubbSelectorPair, highlightAreas);
    drawSelectArea(canvas, x, y, onScreenBBox, selectedStringBuilder, lineBottomUbbPosition, ubbSelectorPair,
        displaySelector);
  }

  private void drawHighLightAreas(Canvas canvas, float x, float y, FRect onScreenBBox,
      UbbPosition screenBottomUbbPosition, UbbSelectorPair ubbSelectorPair, HighlightAreas highlightAreas) {
    // Highlights are skipped in solution mode, when everything is hidden, or when there is no
    // list.
    if (ubbSelectorPair == null || ubbSelectorPair.getIsSolution() || ubbSelectorPair.isHideAll()
        || highlightAreas == null || highlightAreas.getHighlightAreaList() == null) {
      return;
    }
    // One Paint is reused for all areas, with its color reset before each area.
    Paint highLightPaint = new Paint();
    for (HighlightArea highlightArea : highlightAreas.getHighlightAreaList()) {
      highLightPaint.setColor(UbbSelectorPair.HighlightColor.getRealColor(highlightArea.getHighlightColorIntValue()));
      // A null builder is passed so highlighted text is never added to the selected string.
      drawAreaBetweenUbbPositions(canvas, x, y, onScreenBBox, screenBottomUbbPosition, highlightArea.getUpUbbPosition(),
          highlightArea.getDownUbbPosition(), null, highLightPaint);
    }
  }

  private void drawSelectArea(Canvas canvas, float x, float y, FRect onScreenBBox, StringBuilder selectedStringBuilder,
      UbbPosition screenBottomUbbPosition, UbbSelectorPair ubbSelectorPair, boolean displaySelector) {
    if (!displaySelector || ubbSelectorPair == null) {
      return;
    }
    // The HIDE and HIGH_LIGHT states draw no selection here.
    if (ubbSelectorPair.getSelectState() == UbbSelectorPair.SelectState.HIDE
        || ubbSelectorPair.getSelectState() == UbbSelectorPair.SelectState.HIGH_LIGHT || ubbSelectorPair.isHideAll()) {
      return;
    }
    drawAreaBetweenUbbPositions(canvas, x, y, onScreenBBox, screenBottomUbbPosition,
        ubbSelectorPair.getUpUbbSelectorPosition(), ubbSelectorPair.getDownUbbSelectorPosition(), selectedStringBuilder,
        super.getPaint());
  }

  private void drawAreaBetweenUbbPositions(Canvas canvas, float x, float y, FRect onScreenBBox,
      UbbPosition screenBottomUbbPosition, UbbPosition upUbbPosition, UbbPosition downUbbPosition,
      StringBuilder selectedStringBuilder, Paint paint) {
    Pair<Integer, Float> inFTextSpanStartIndexAndOffsetFromIndex = getIndexAndOffsetFromIndexInFTextSpan(
        screenBottomUbbPosition, upUbbPosition);
    Pair<Integer, Float> inFTextSpanEndIndexAndOffsetFromIndex = getIndexAndOffsetFromIndexInFTextSpan(
        screenBottomUbbPosition, downUbbPosition);
    // A nonzero offset inside the start character moves the start to the next character, and a
    // nonzero end offset makes the end character inclusive; up (2, 0) and down (4, w4) select
    // characters 2 to 4.
    int startIndex = inFTextSpanStartIndexAndOffsetFromIndex.first
        + (inFTextSpanStartIndexAndOffsetFromIndex.second > 0 ? 1 : 0);
    int endIndex = inFTextSpanEndIndexAndOffsetFromIndex.first;
    // 如果没有被选中的t，就什么都不要做
    if (startIndex >= endIndex + (inFTextSpanEndIndexAndOffsetFromIndex.second > 0 ? 1 : 0)) {
      return;
    }
    // 起止字符都必须在本段文字内
    if (inFTextSpanStartIndexAndOffsetFromIndex.first >= text.size()
        || inFTextSpanEndIndexAndOffsetFromIndex.first >= text.size()) {
      return;
    }
    if (text.getCharOffsets() != null) {
      float startX = x + text.getCharOffsets()[inFTextSpanStartIndexAndOffsetFromIndex.first]
          + inFTextSpanStartIndexAndOffsetFromIndex.second;
      // The rectangle top is the baseline plus the on-screen box's y, and its height is the box
      // height.
      float startY = y + onScreenBBox.getY();
      float endX = x + text.getCharOffsets()[inFTextSpanEndIndexAndOffsetFromIndex.first]
          + inFTextSpanEndIndexAndOffsetFromIndex.second;
      float endY = y + onScreenBBox.getY();
      canvas.drawRect(startX, startY, endX, endY + onScreenBBox.getHeight(), paint);
    }
    if (selectedStringBuilder != null) {
      // Uses the same inclusive/exclusive rounding as the rectangle, so up (2, 0) and down (4, w4)
      // append characters start+2 up to start+5.
      selectedStringBuilder.append(text.getStringBuilderBetween(
          text.getStart() + inFTextSpanStartIndexAndOffsetFromIndex.first
              + (inFTextSpanStartIndexAndOffsetFromIndex.second == 0 ? 0 : 1), text.getStart()
              + inFTextSpanEndIndexAndOffsetFromIndex.first
              + (inFTextSpanEndIndexAndOffsetFromIndex.second == 0 ? 0 : 1)));
    }
  }

  /**
   * 获取selectorUbbPosition在本FTextSpan内对应的Index和Index内的offset
   * 
   * @param fTextSpanUbbPosition
   * @param selectorUbbPosition
   * @return Pair(Index, offset)
   */
  private Pair<Integer, Float> getIndexAndOffsetFromIndexInFTextSpan(UbbPosition fTextSpanUbbPosition,
      UbbPosition selectorUbbPosition) {
    // Compares paragraph, then line, then glyph index: a selector before this span maps to (0, 0),
    // one after it maps to the end of the last character, and only a selector inside this span
    // keeps its own index and offset.
    return text.size() == 0 ? new Pair<Integer, Float>(0, 0f)
        : selectorUbbPosition.getfParagraphIndex() < fTextSpanUbbPosition.getfParagraphIndex() ? new Pair<Integer, Float>(
            0, 0f) : selectorUbbPosition.getfParagraphIndex() > fTextSpanUbbPosition.getfParagraphIndex() ? new Pair<Integer, Float>(
            text.size() - 1, widthOfTheLastChar) : selectorUbbPosition.getfLineIndex() < fTextSpanUbbPosition
            .getfLineIndex() ? new Pair<Integer, Float>(0, 0f) : selectorUbbPosition.getfLineIndex() > fTextSpanUbbPosition
            .getfLineIndex() ? new Pair<Integer, Float>(text.size() - 1, widthOfTheLastChar) : selectorUbbPosition
            .getfGlyphIndex() < fTextSpanUbbPosition.getfGlyphIndex() ? new Pair<Integer, Float>(0, 0f)
            : selectorUbbPosition.getfGlyphIndex() > fTextSpanUbbPosition.getfGlyphIndex() ? new Pair<Integer, Float>(
                text.size() - 1, widthOfTheLastChar) : new Pair<Integer, Float>(selectorUbbPosition.getfTextIndex(),
                selectorUbbPosition.getOffsetInFGlyphOrFTextSpan());
  }

  /**
   * colorResId不为0时，按当前主题重新设置画笔颜色
   * 
   * @param context
   */
  public void resetPaintIfNeed(Context context) {
    // 0 means no themed color was given, so the paint keeps its current color.
    if (colorResId == 0) {
      return;
    }
    int themedColor = ThemeUtils.processColor(context, colorResId);
    paint.setColor(themedColor);
  }

}
