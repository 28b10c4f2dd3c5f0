package com.vallenix.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.R;

/**
 * CheckedTextView that binary-searches its text size, after each setText, so the text fits the
 * measured bounds on the next draw.
 */
public class AutoResizeCheckedTextView extends CheckedTextView {

    // Minimum text size for this text view.
    private float minFontSize;

    // Maximum text size for this text view.
    private float maxFontSize;

    // Smallest size for the text view.

    private static final int MIN_SIZE = 5;

    // Largest size for the text view.
    private static final int MAX_SIZE = 1000;

    // Text view line spacing multiplier.
    private float mSpacingMult = 1.0f;

    // Text view additional line spacing.
    private float mSpacingAdd = 0.0f;

    // Only the width limits the text size, the height is ignored.
    private boolean limitWidthOnly;

    // Paint object used for text width and height calculation.
    private TextPaint mTextPaint;
    
    private boolean needRefit;

    public AutoResizeCheckedTextView(Context context) {
        super(context);
        initialise(context, null);
    }

    public AutoResizeCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context, attrs);
    }

    public AutoResizeCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context, attrs);
    }

    private void initialise(Context context, AttributeSet attributeSet) {
        mTextPaint = new TextPaint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSpacingMult = getLineSpacingMultiplier();
            mSpacingAdd = getLineSpacingExtra();
        }
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AutoResizeCheckedTextView, 0, 0);
            // The defaults are used as pixel values, 1000 and 5. Without attributes the same
            // defaults apply.
            maxFontSize = a.getDimension(R.styleable.AutoResizeCheckedTextView_maxFontSize, MAX_SIZE);
            minFontSize = a.getDimension(R.styleable.AutoResizeCheckedTextView_minFontSize, MIN_SIZE);
            limitWidthOnly = a.getBoolean(R.styleable.AutoResizeCheckedTextView_limitWidthOnly, false);
            a.recycle();
        } else {
            maxFontSize = MAX_SIZE;
            minFontSize = MIN_SIZE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needRefit) {
            // The measured size is only known after layout, so fitting happens on draw rather than
            // in setText.
            refitText(getText().toString(), getMeasuredWidth(), getMeasuredHeight());
        }
        super.onDraw(canvas);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param text   The text to fit in.
     * @param width  The width in pixels to fit within.
     * @param height The height in pixels to fit within.
     */
    private void refitText(String text, int width, int height) {
        // Before the first measure nothing is done and needRefit stays true, so a later draw tries
        // again.
        if (width <= 0 || height <= 0) {
            return;
        }

        int targetWidth = width - getPaddingLeft() - getPaddingRight();
        int targetHeight = height - getPaddingTop() - getPaddingBottom();

        mTextPaint.set(getPaint());

        float lowerBound = minFontSize;
        float upperBound = maxFontSize;
        float afterSize = minFontSize;

        // binary search
        while (lowerBound <= upperBound) {
            // Bounds move in 1px steps. Example: bounds 5..11, 8 fits, then 10 overflows, then 9
            // fits. The loop ends with lowerBound 10, so the size is 9.
            float size = (upperBound + lowerBound) / 2f;

            mTextPaint.setTextSize(size);

            int textWidth = (int) mTextPaint.measureText(text);
            int textHeight = getTextHeight(text, targetWidth);

            // An exact fit counts as overflow. Height is measured with the text wrapped at
            // targetWidth.
            if (textWidth >= targetWidth || (!limitWidthOnly && textHeight >= targetHeight)) {
                upperBound = size - 1;
            }
            else {
                lowerBound = size + 1;
            }
        }
        // This is the largest tried size that fit. If none fit, it is minFontSize.
        afterSize = Math.max(lowerBound - 1f, minFontSize);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, afterSize);
        // Cleared after setTextSize, so the redraw it causes does not start another search.
        needRefit = false;

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        needRefit = true;
    }

    /**
     * Return the text height(in pixels) we get after layout the target text with specified width.
     * 
     * @param text the text to measure
     * @param width the max width
     */
    private int getTextHeight(CharSequence text, int width) {
        // Line spacing is mirrored from setLineSpacing so the measured height matches what is
        // drawn.
        StaticLayout layout = new StaticLayout(text, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                mSpacingAdd, true);
        return layout.getHeight();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }
}
