/*
 * Holds a paragraph's parsed children (text, URLs, images, formulas, labels and line breaks), lays
 * them out into FLines with typeset, and draws those lines top to bottom with render. typeset
 * reads the wrapping width and context, and render and getBounds only read the lines it produced,
 * so typeset must run before either of them. The context is used both to resolve text colours and
 * to reapply theme colours in resetFontColorIfNeed. render also totals the lines' blockNum for
 * getBlockNum.
 */
package com.vallenix.android.common.ubb.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;

import java.util.ArrayList;
import java.util.List;

public class FParagraph extends FElement {
    // use this variable to mark how many divs does the FLine occupied.
    private int blockNum;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private Context context;
    private List<FLine> lines = new ArrayList<FLine>();
    /**
     * Vertical gap that render adds above the first line and between lines; getBounds counts it
     * only between lines.
     */
    private float lineSpace = 6;
    private float width;
    private int align = ALIGN_LEFT;
    private List<FElement> children = new ArrayList<FElement>();

    public void setContext(Context context) {
        this.context = context;
    }

    public List<FElement> getChildren() {
        return children;
    }

    public void addChild(FElement element) {
        children.add(element);
    }

    public FElement getLastChild() {
        if (children == null || children.size() == 0) {
            return null;
        }

        return children.get(children.size() - 1);
    }

    public List<FLine> getLines() {
        return lines;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getWrappingWidth() {
        return width;
    }

    public void setWrappingWidth(float width) {
        this.width = width;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    private FLine newLine(Paint defaultPaint, int maxLines, FFormat format) {
        FLine line;
        if (lines.size() == maxLines - 1) {
            line = new FLine(new FTextSpan(new CharArray(format.getEllipsis()), defaultPaint));
            line.setIndentAfter(format.getLastLineIndentAfter());
        } else if (lines.size() >= maxLines) {
            // A null return tells typeset that the line limit is reached and layout stops.
            line = null;
        } else {
            line = new FLine();
            line.setIndentBefore(format.getIndentBefore());
            line.setIndentAfter(format.getIndentAfter());
        }
        return line;
    }

    private FTextSpan newTextSpan(FText text, CharArray charArray, Paint paint, int colorResId) {
        FTextSpan textSpan;
        // URL text becomes an FUrlSpan carrying the link, and no colour resource id is passed to
        // it.
        if (text instanceof FUrl) {
            FUrl url = (FUrl) text;
            textSpan = new FUrlSpan(url.getUrl(), charArray, paint);
        } else {
            textSpan = new FTextSpan(charArray, paint, colorResId);
        }
        return textSpan;
    }

    public void typeset(Paint defaultPaint, FUbbParagraphView.TypesetDelegate typesetDelegate,
            int maxLines, FFormat format) {
        lines.clear();

        FLine currentLine;

        currentLine = newLine(defaultPaint, maxLines, format);
        // With maxLines of 0 or less the very first request returns null, so the paragraph has no
        // lines.
        if (currentLine == null) {
            return;
        }

        for (FElement e : getChildren()) {
            if (e instanceof FText) {
                FText te = (FText) e;
                Paint paint = te.getPaint(defaultPaint, context);
                int colorResId = te.getColorResId();

                int textLength = te.getContent().length();

                // The breaker is given both the full width and the space left on the current line,
                // so the first piece can be sized to fit after earlier glyphs.
                float rest = restWidth(width, currentLine);
                CharArray charArray = new CharArray(te.getContent().toCharArray());
                LineBreaker lineBreaker = new LineBreaker(charArray, paint);
                Pair<Integer, CharArray> pair = lineBreaker.nextLayout(width, rest);
                // Each loop pass handles a piece that ends before the end of the text and so ends
                // a line; the last piece, which reaches the end, is added after the loop without
                // closing the line, so the following elements can continue on it.
                while (pair.first < textLength) {
                    FTextSpan textSpan = newTextSpan(te, pair.second, paint, colorResId);
                    if (currentLine.getGlyphs().size() > 0) {
                        // The width is measured without trailing spaces, so a piece that overflows
                        // only by its spaces still fits; an overflowing piece closes the current
                        // line and starts the next one instead.
                        if (currentLine.getBounds().getWidth() + textSpan.getWidthWithoutEndSpaces() > width) {
                            lines.add(currentLine);
                            currentLine = newLine(defaultPaint, maxLines, format);
                            if (currentLine == null) {
                                return;
                            }
                            currentLine.add(textSpan);
                            rest = restWidth(width, currentLine);
                            pair = lineBreaker.nextLayout(width, rest);
                            continue;
                        }
                    }

                    // Here the line was empty or the piece fits, so the piece is placed and the
                    // line is closed because the text breaks after it.
                    currentLine.add(newTextSpan(te, pair.second, paint, colorResId));

                    lines.add(currentLine);
                    currentLine = newLine(defaultPaint, maxLines, format);

                    if (currentLine == null) {
                        return;
                    }

                    rest = restWidth(width, currentLine);
                    pair = lineBreaker.nextLayout(width, rest);
                }

                currentLine.add(newTextSpan(te, pair.second, paint, colorResId));

            } else if (e instanceof FImage) {
                FImage image = (FImage) e;

                FImageSpan imageSpan = new FImageSpan(image, width, typesetDelegate, defaultPaint,
                        context);

                // Images, formulas and labels wrap to a new line only when the current line
                // already has glyphs and too little room is left; an empty line takes them even
                // when they are wider than the wrapping width.
                if (currentLine.getGlyphs().size() > 0) {
                    float rest = restWidth(width, currentLine);
                    if (rest < imageSpan.getBounds().getWidth()) {
                        lines.add(currentLine);
                        currentLine = newLine(defaultPaint, maxLines, format);
                        if (currentLine == null) {
                            return;
                        }
                    }
                }

                currentLine.add(imageSpan);

            } else if (e instanceof FFormula) {
                FFormula formula = (FFormula) e;
                FFormulaSpan formulaSpan = new FFormulaSpan(formula, width, typesetDelegate,
                        defaultPaint);

                if (currentLine.getGlyphs().size() > 0) {
                    float rest = restWidth(width, currentLine);
                    if (rest < formulaSpan.getBounds().getWidth()) {
                        lines.add(currentLine);
                        currentLine = newLine(defaultPaint, maxLines, format);
                        if (currentLine == null) {
                            return;
                        }
                    }
                }

                currentLine.add(formulaSpan);
            } else if (e instanceof FLabel) {
                FLabel label = (FLabel) e;
                // The delegate draws the label into a bitmap, which is then placed as an icon
                // centred on the text.
                Bitmap bitmap = typesetDelegate.drawLabel(label);
                FIconSpan iconSpan = new FIconSpan(bitmap, defaultPaint);

                if (currentLine.getGlyphs().size() > 0) {
                    float rest = restWidth(width, currentLine);
                    if (rest < iconSpan.getBounds().getWidth()) {
                        lines.add(currentLine);
                        currentLine = newLine(defaultPaint, maxLines, format);
                        if (currentLine == null) {
                            return;
                        }
                    }
                }
                currentLine.add(iconSpan);
            } else if (e instanceof FLineBreak) {
                // A line break closes the current line even when it is empty, so consecutive
                // breaks produce blank lines.
                lines.add(currentLine);
                currentLine = newLine(defaultPaint, maxLines, format);
                if (currentLine == null) {
                    return;
                }
            }
        }
        // A trailing line with no glyphs is dropped, so a paragraph that ends with a break does
        // not get an extra blank line.
        if (currentLine.getGlyphs().size() > 0) {
            lines.add(currentLine);
        }
    }

    private float restWidth(float width, FLine currentLine) {
        // Negative room from an overfull line is clamped to 0 so the breaker never receives a
        // negative width.
        float rest = width - currentLine.getBounds().getWidth();
        if (rest < 0) {
            rest = 0;
        }
        return rest;
    }

    public void render(Canvas canvas, StringBuilder selectedStringBuilder,
            HighlightAreas highlightAreas, UbbPosition ubbPosition,
            UbbSelectorPair ubbSelectorPair, boolean showSelect,
            FUbbParagraphView.RenderDelegate delegate) {
        float y = getLineSpace();
        int index = 0;
        blockNum = 0;
        for (FLine line : lines) {
            FRect bounds = line.getBounds();
            float x = 0;
            // With a wrapping width of 300 and a 200-wide line, centring starts at 50 and right
            // alignment starts at 100.
            if (align == ALIGN_CENTER) {
                x = (width - bounds.getWidth()) / 2;
            } else if (align == ALIGN_RIGHT) {
                x = width - bounds.getWidth();
            }
            ubbPosition.setfLineIndex(index++);

            // An empty FRect is passed as the wrapping rectangle; FLine passes its own bounds to
            // its glyphs instead.
            line.render(canvas, x, y, new FRect(), selectedStringBuilder, highlightAreas,
                    ubbPosition, ubbSelectorPair, showSelect, delegate);
            y += bounds.getHeight() + lineSpace;
            blockNum += line.getBlockNum();
        }
    }

    /**
     * Works only when a context is set and theming is enabled; each text span on every line then
     * refreshes its paint.
     */
    public void resetFontColorIfNeed() {
        if ((context != null) && ThemeUtils.isThemeEnable(context)) {
            for (FLine line : lines) {
                List<FGlyph> glyphList = line.getGlyphs();
                for (FGlyph element : glyphList) {
                    if (element instanceof FTextSpan) {
                        FTextSpan textSpan = (FTextSpan) element;
                        textSpan.resetPaintIfNeed(context);
                    }
                }
            }
        }
    }

    public FRect getBounds() {
        float x = 0;
        float y = 0;
        float width = 0;
        float height = 0;
        for (FLine line : lines) {
            FRect bounds = line.getBounds();
            width = Math.max(width, bounds.getWidth());
            height += bounds.getHeight() + lineSpace;
        }
        if (lines.size() > 0) {
            height -= lineSpace;
        }

        if (align == ALIGN_CENTER) {
            // Centred paragraphs report the full wrapping width, because their lines are offset
            // inside it.
            width = this.width;
        }

        return new FRect(x, y, width, height);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (FElement e : children) {
            if (e instanceof FText) {
                FText te = (FText) e;
                sb.append(te.getContent());
            }
        }
        return sb.toString();
    }

    // get the divs occupied by FLine.
    public int getBlockNum() {
        return blockNum;
    }
}
