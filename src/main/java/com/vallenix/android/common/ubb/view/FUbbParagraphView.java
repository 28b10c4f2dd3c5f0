/*
 * Displays one typeset paragraph as its own view. Measuring asks the delegate how many lines are
 * still allowed, typesets the paragraph to the measured width with a paint built from the text
 * size and color, records the resulting line count, and sizes the view to the typeset height.
 * Drawing renders the paragraph with its selection and highlights, rebuilding the list of
 * clickable elements through the render delegate, and touches are routed to those elements.
 * Typesetting callbacks go through an inner delegate that can force a new measure, and image,
 * formula and label requests are forwarded to the parent delegate, which must be set before the
 * first measure.
 */
package com.vallenix.android.common.ubb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.renderer.FFormat;
import com.vallenix.android.common.ubb.renderer.FLabel;
import com.vallenix.android.common.ubb.renderer.FParagraph;
import com.vallenix.android.common.ubb.renderer.FRect;

import java.util.ArrayList;
import java.util.List;

public class FUbbParagraphView extends View {
    /**
     * Receives each clickable element produced while the paragraph renders; this view's own
     * implementation collects them for hit testing in onTouchEvent.
     */
    public interface RenderDelegate {
        void registerClickableElement(ClickableElement clickableElement);
    }

    public interface TypesetDelegate {
        void refresh(boolean updateLayout);

        /**
         * get image url when typesetting and rendering.
         */
        String getImageUrl(String imageId, int width, int height);

        /**
         * Get formula url when typesetting and rendering.
         */
        String getFormulaUrl(String latex, int textSize);

        Bitmap drawLabel(FLabel label);
    }

    /**
     * Callbacks into the owning container; the view passes its index so the container can track
     * line counts across sibling paragraphs.
     */
    public interface UbbParagraphDelegate {
        void registerLineCount(int index, int lineCount);

        /**
         * Get max line count remaining in paragraph array. If returned value is {@code 0}, don't do measure and typeset.
         */
        int getRemainingLineCount(int index);

        /**
         * Get image url when typesetting and rendering.
         */
        String getImageUrl(String imageId, int width, int height);

        /**
         * Get formula url when typesetting and rendering.
         */
        String getFormulaUrl(String latex, int textSize);

        Bitmap drawLabel(FLabel label);

        void onClick(FElement element);
    }

    /**
     * Typeset size of the paragraph; null means the next measure must typeset again. It is cleared
     * when the text size or line space changes, when a typeset callback asks for a layout update,
     * or when no lines remain.
     */
    private FRect bounds;

    private FParagraph paragraph;
    private UbbParagraphDelegate delegate;
    private float textSize;
    private float lineSpace;
    private int textColor;
    private int index;
    private FFormat format;
    private UbbSelectorPair ubbSelectorPair;
    private boolean showSelect;
    private StringBuilder selectedStringBuilder;
    private HighlightAreas highlightAreas;
    /**
     * drawn is set by onDraw and never cleared in this class; beenDraw is also set by onDraw but
     * can be reset from outside through setBeenDraw.
     */
    private boolean drawn;
    private boolean beenDraw;

    /**
     * Width used by the last typeset; a different measured width triggers a new typeset.
     */
    private int lastWidth;
    private Paint defaultPaint;
    /**
     * Rebuilt on every draw, so it only holds elements from the latest render.
     */
    private List<ClickableElement> clickableElements = new ArrayList<ClickableElement>();

    private TypesetDelegate typesetDelegate = new TypesetDelegate() {
        @Override
        public void refresh(boolean updateLayout) {
            // Clearing bounds forces onMeasure to typeset again even when the width is unchanged,
            // and requestLayout makes the new height get measured; false only redraws.
            if (updateLayout) {
                FUbbParagraphView.this.bounds = null;
                requestLayout();
            }
            invalidate();
        }

        @Override
        public String getImageUrl(String imageId, int width, int height) {
            return delegate.getImageUrl(imageId, width, height);
        }

        @Override
        public String getFormulaUrl(String latex, int textSize) {
            return delegate.getFormulaUrl(latex, textSize);
        }

        @Override
        public Bitmap drawLabel(FLabel label) {
            return FUbbParagraphView.this.delegate.drawLabel(label);
        }
    };

    private RenderDelegate renderDelegate = new RenderDelegate() {
        @Override
        public void registerClickableElement(ClickableElement clickableElement) {
            clickableElements.add(clickableElement);
        }
    };

    public FUbbParagraphView(Context context, HighlightAreas highlightAreas) {
        super(context);
        this.highlightAreas = highlightAreas;
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawn = false;
        beenDraw = false;
    }

    public FParagraph getParagraph() {
        return paragraph;
    }

    public void setParagraph(FParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public UbbParagraphDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(UbbParagraphDelegate delegate) {
        this.delegate = delegate;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Only an actual change drops the cached bounds, so setting the same size again keeps the
        // current typeset.
        if (this.textSize != textSize) {
            this.bounds = null;
        }
        this.textSize = textSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        if (this.lineSpace != lineSpace) {
            this.bounds = null;
        }
        this.lineSpace = lineSpace;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Changing the color does not clear bounds, so it does not by itself trigger a new typeset.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FFormat getFormat() {
        return format;
    }

    public void setFormat(FFormat format) {
        this.format = format;
    }

    public UbbSelectorPair getUbbSelectorPair() {
        return ubbSelectorPair;
    }

    public void setUbbSelectorPair(UbbSelectorPair ubbSelectorPair) {
        this.ubbSelectorPair = ubbSelectorPair;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    public void setSelectedStringBuilder(StringBuilder selectedStringBuilder) {
        this.selectedStringBuilder = selectedStringBuilder;
    }

    public void setHighlightAreas(HighlightAreas highlightAreas) {
        this.highlightAreas = highlightAreas;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public boolean isBeenDraw() {
        return beenDraw;
    }

    public void setBeenDraw(boolean beenDraw) {
        this.beenDraw = beenDraw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // A zero width cannot be typeset, so the default measurement is used and nothing is
        // registered.
        if (widthSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Lines still allowed after the paragraphs before this one; for example, with a limit of 5
        // and 3 lines registered by paragraph 0, paragraph 1 gets 2.
        int remainingLineCount = delegate.getRemainingLineCount(getIndex());

        // No lines may be shown: record zero so later paragraphs see the right allowance, and fall
        // back to the default size without typesetting.
        if (remainingLineCount == 0) {
            bounds = null;
            delegate.registerLineCount(getIndex(), 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Typeset only when the cache is invalid or the width changed; the paint is set up each
        // time from the current size and color.
        if (bounds == null || widthSize != lastWidth) {
            defaultPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            defaultPaint.setTextSize(textSize);
            defaultPaint.setColor(textColor);

            paragraph.setLineSpace(lineSpace);
            paragraph.setWrappingWidth(widthSize);
            paragraph.setContext(getContext());
            paragraph.typeset(defaultPaint, typesetDelegate, remainingLineCount, format);
            bounds = paragraph.getBounds();
            lastWidth = widthSize;
            // Registering the actual line count lets later paragraphs compute their remaining
            // allowance.
            delegate.registerLineCount(getIndex(), paragraph.getLines().size());
        }

        // Height is the typeset height plus one line space above and below; for example, a
        // 40-pixel paragraph with a line space of 4 is measured at exactly 48.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec((int) (bounds.getHeight() + lineSpace * 2), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Render registers clickable elements again through renderDelegate, so the old list is
        // dropped first to avoid duplicates.
        clickableElements.clear();

        UbbPosition position = new UbbPosition();
        position.setfParagraphIndex(index);
        // The builder is emptied before render receives it, so it only reflects this draw.
        if (selectedStringBuilder != null) {
            selectedStringBuilder.delete(0, selectedStringBuilder.length());
        }
        paragraph.render(canvas, selectedStringBuilder, highlightAreas, position, ubbSelectorPair, showSelect,
                renderDelegate);
        // Selector handles are drawn after the paragraph so they appear on top, and are skipped
        // entirely while hidden.
        if (ubbSelectorPair != null && ubbSelectorPair.getSelectState() != UbbSelectorPair.SelectState.HIDE) {
            ubbSelectorPair.render(canvas, getIndex(), showSelect);
        }
        drawn = true;
        beenDraw = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The first element whose bounds contain the touch point takes the event, and the event is
        // consumed even when the element does not report a click; onClick is called only when it
        // does.
        for (ClickableElement clickableElement : clickableElements) {
            if (clickableElement.getBounds().contains(x, y)) {
                if (clickableElement.onTouchEvent(event)) {
                    delegate.onClick(clickableElement.getElement());
                }
                return true;
            }
        }
        // Touches outside every clickable element get the default handling.
        return super.onTouchEvent(event);
    }

    public void resetFontColorIfNeed() {
        paragraph.resetFontColorIfNeed();
    }
}
