package com.vallenix.android.uni.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * Top edge of a drop-down dialog: a small arrow in the dialog's colour pointing up at the button
 * that opened it. renderCenter takes the button's offset from the screen centre.
 */
public class DialogTopLine extends View {

    private static final int ARROW_HEIGHT_DIP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int arrowHeight;
    private int centerOffset;

    public DialogTopLine(Context context) {
        super(context);
        init();
    }

    public DialogTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialogTopLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        arrowHeight = UIUtils.dip2pix(ARROW_HEIGHT_DIP);
    }

    public void renderCenter(int offset) {
        centerOffset = offset;
        invalidate();
    }

    /**
     * The arrow's tip reaches the bottom of the bar above the dialog.
     */
    public int marginTop() {
        return getResources().getDimensionPixelSize(R.dimen.bar_height) - arrowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth() / 2 + centerOffset;
        path.reset();
        path.moveTo(x - arrowHeight, arrowHeight);
        path.lineTo(x, 0);
        path.lineTo(x + arrowHeight, arrowHeight);
        path.close();
        paint.setColor(ThemeUtils.processColor(getContext(), R.color.bg_bar));
        canvas.drawPath(path, paint);
    }
}
