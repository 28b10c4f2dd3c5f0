package com.vallenix.android.common.ubb.renderer;

import android.graphics.Paint;
import android.util.Pair;

import com.vallenix.android.common.util.CharUtils;

import java.util.Arrays;

/**
 * Personalized line breaking.
 * 
 */
public class LineBreaker {
  /**
   * Characters that should not be put at line start, sorted in the static block.
   */
  private static final char[] LINE_START_EXCLUSION = { 0x002c, 0x002e, 0xff0c,
      0x3002, 0xff1b, 0x003b, 0xff01, 0x0021, 0xff1f, 0x003f, 0x3001, 0xff1a,
      0x003a, 0x300b, 0xff09, 0x0029, 0x005d, 0x2019, 0x201d };

  /**
   * Characters that should not be put at line end, sorted in the static block.
   */
  private static final char[] LINE_END_EXCLUSION = { 0x0028, 0xff08, 0x005b,
      0x2018, 0x201c };

  static {
    // isBreakable uses binarySearch, which requires these arrays to be sorted before any line is
    // broken.
    Arrays.sort(LINE_END_EXCLUSION);
    Arrays.sort(LINE_START_EXCLUSION);
  }

  /**
   * Next break offset in the char array.
   */
  private int offset = 0;

  /**
   * Next break offset for the following line. A temp variable to pass data
   * between two private calls.
   */
  private int nextOffset = 0;

  // 修正合字断行时最多测量的字符数
  private final int MAX_CHAR_PER_LINE = 40;

  private CharArray text;

  private Paint paint;

  public LineBreaker(CharArray text, Paint paint) {
    this.text = text;
    this.paint = paint;
  }

  /**
   * Generate another line that begins from offset.
   * 
   * @param maxWidth
   *          the maximum width a line can use.
   * @param restWidth
   *          this is smaller than or equal to maxWidth and controls the actual
   *          text width
   * @return a pair (offset of the next line, array of characters in the line)
   */
  public Pair<Integer, CharArray> nextLayout(float maxWidth, float restWidth) {
    // Each call consumes the characters of one line. A line of size 0 leaves offset unchanged.
    nextOffset(maxWidth, restWidth);
    CharArray ret = new CharArray(text, offset, nextOffset);
    offset = nextOffset;
    return new Pair<Integer, CharArray>(nextOffset, ret);
  }

  /**
   * Calculate the next line offset.
   */
  private void nextOffset(float maxWidth, float restWidth) {
    int remaining = text.getEnd() - offset;
    int size = paint.breakText(text.getData(), offset, remaining, restWidth,
        null);
    if (size < remaining) {
      char data[] = text.getData();
      // breakText's count may be wrong when an "fi" pair is ahead, so it is corrected by measuring
      // runs directly.
      if (hasLigature(data)) {
        size = fixBreakText(paint, size, remaining, restWidth);
      }
    }
    // maxWidth == restWidth marks a line that begins at full width. Only then may a line with no
    // good break point be forced.
    nextOffset = offset + adjustBreakPoint(size, maxWidth == restWidth);
  }

  /**
   * fi 的字母合字问题
   */
  private boolean hasLigature(char[] data) {
    for (int i = offset + 1; i < data.length; ++i) {
      if (data[i] == 'i' && data[i - 1] == 'f') {
        return true;
      }
    }
    return false;
  }

  private int fixBreakText(Paint paint, int size, int remaining,
      float restWidth) {
    int ret = size;
    // Binary search for the largest count, between size and the cap, whose measured width fits.
    // For example, size 20 and remaining 100 search 20 to 40. When size is already 40 or more,
    // size is kept.
    int low = size, high = Math.min(remaining, MAX_CHAR_PER_LINE);
    int mid = high;
    while (low < high) {
      float result = paint.measureText(text.getData(), offset, mid);
      if (result <= restWidth) {
        ret = mid;
        low = mid + 1;
      } else {
        high = mid;
      }
      mid = (low + high) / 2;
    }
    return ret;
  }

  /**
   * Adjust the next break point by forcing it to a good value.
   * 
   * @param size
   *          the original break point
   * @return adjusted size
   */
  private int adjustBreakPoint(int size, boolean isPageLayout) {
    // 将这个函数返回的结果 + offset，代表这一行的结尾字那一行数字
    if (offset + size >= text.getEnd()) {
      // The rest fits, so the line takes everything up to the end.
      size = text.getEnd() - offset;
    } else {
      int origSize = size;
      // isBreakable(0) is always true, so this stops at 0 at the latest.
      while (!isBreakable(size)) {
        --size;
      }
      // A full-width line that cannot be broken keeps the original cut. Without this, offset would
      // never advance. On a partial line, size 0 moves the whole text to the next line.
      if (size <= 0 && isPageLayout) {
        size = origSize;
      }

      // 把Space放到本行
      while (offset + size < text.getEnd()
          && CharUtils.isSpace(text.charAt(offset + size)))
        ++size;
    }
    return size;
  }

  /**
   * @param size
   *          break point
   * @return whether the break point is good
   */
  private boolean isBreakable(int size) {
    if (size > 0) {
      char[] data = text.getData();
      // A break at the end of the data is always allowed.
      if (offset + size < data.length) {
        char c1 = data[offset + size - 1];
        char c2 = data[offset + size];

        // No break inside a number, inside a word, or between a letter and a connector. There is
        // also no break after an opening bracket or quote, and none before closing punctuation.
        if (CharUtils.isDigit(c1) && CharUtils.isDigit(c2))
          return false;
        if (CharUtils.isLetter(c1) && CharUtils.isLetter(c2))
          return false;
        if ((CharUtils.isLetter(c1) && CharUtils.isLetterConnector(c2))
            || (CharUtils.isLetterConnector(c1) && CharUtils.isLetter(c2))) {
          return false;
        }
        if (Arrays.binarySearch(LINE_END_EXCLUSION, c1) >= 0) {
          return false;
        }
        if (Arrays.binarySearch(LINE_START_EXCLUSION, c2) >= 0) {
          return false;
        }
      }
    }
    return true;
  }

}
