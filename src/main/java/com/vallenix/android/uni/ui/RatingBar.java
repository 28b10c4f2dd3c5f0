/*
 * Draws five stars in a row and fills each from the left up to the score, and lets a user set that
 * score by touch. onMeasure fixes starSize from the height, and both onDraw and onTouchEvent
 * depend on it. onDraw rebuilds one star outline at that size, then draws it at each slot: once in
 * gray, and once clipped in the fill colour. A touch maps its x position to a half-star score and
 * reports it only when it differs from the current score. setScore takes any value and only
 * redraws.
 */
package com.vallenix.android.uni.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * Five stars showing a score from 0 to 5 in half-star steps. It takes touches only once a
 * callback is set, so a bar inside a list row leaves clicks to the row.
 */
public class RatingBar extends View {

    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Star size in pixels used when the height is not exact, set once in init to 16dp.
     */
    private int defaultStarSize;
    private int spacing;
    /**
     * Side of each star's square in pixels, recomputed at every measure; it is 0 until the first
     * measure, and onTouchEvent ignores touches while it is 0.
     */
    private int starSize;

    private float score;
    private IRatingBarCallbacks callbacks;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        defaultStarSize = UIUtils.dip2pix(16);
        spacing = UIUtils.dip2pix(2);
    }

    public void setScore(float score) {
        this.score = score;
        invalidate();
    }

    public float getScore() {
        return score;
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * An exact height sets the star size; otherwise the stars are 16dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height of 40px and 4px top and bottom padding, starSize becomes 32; any
        // other height mode uses the default size plus padding, so starSize equals
        // defaultStarSize.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : defaultStarSize + getPaddingTop() + getPaddingBottom();
        starSize = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        // Five stars and four gaps: with 32px stars and 4px spacing the content width is 160 + 16
        // = 176, plus the side padding.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * spacing;
        // resolveSize lets the parent's exact width, or a smaller maximum, replace the computed
        // width, while the height is always the one computed above.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw because starSize can change with each measure.
        buildStarPath();
        int top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each slot starts one star size plus spacing after the previous one, and the
            // translation moves the path, which is built at the origin, into that slot.
            int left = getPaddingLeft() + i * (starSize + spacing);
            canvas.save();
            canvas.translate(left, top);
            paint.setColor(getResources().getColor(R.color.text_gray_light));
            canvas.drawPath(starPath, paint);
            // The part of this star covered by the score, e.g. 0.5 of the fourth star at 3.5.
            float filled = Math.min(1f, score - i);
            // Stars wholly past the score get 0 or less and stay gray only; Math.min keeps a score
            // above five from filling more than one whole star.
            if (filled > 0) {
                // The clip limits the second drawing to the left part of the star's box, so the
                // fill covers the gray outline only that far; restore drops both the clip and the
                // translation before the next star.
                canvas.clipRect(0, 0, starSize * filled, starSize);
                paint.setColor(getResources().getColor(R.color.my_lecture_not_ready));
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    private void buildStarPath() {
        starPath.reset();
        float r = starSize / 2f;
        // Inner vertices sit at 0.4 of the outer radius, which sets how deep the notches between
        // the points are.
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten vertices 36 degrees apart start straight up at -90 degrees and alternate between
            // the outer and inner radius; adding r to each moves the star's centre so it fits the
            // square from 0 to starSize.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = k % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a callback the bar only displays, and the event goes to the default handling, so
        // a parent row keeps its clicks; before the first measure there are no stars to hit.
        if (callbacks == null || starSize == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Position in star slots from the left edge of the first star, counting one
                // spacing per star: x = 100 with 32px stars and 4px spacing gives about 2.78,
                // which rounds up to 3.
                float stars = (event.getX() - getPaddingLeft()) / (starSize + spacing);
                // Rounded up to the next half star: a touch on the left half of the fourth star
                // gives 3.5, on its right half 4.
                float newScore = (float) Math.ceil(stars * 2) / 2f;
                // A touch left of the first star gives 0 or less and is raised to 0.5, and one
                // past the last star is capped at 5, so touch never sets a score below half a
                // star.
                newScore = Math.max(0.5f, Math.min(STAR_COUNT, newScore));
                // Reports only changes, so moving within the same half star calls nothing.
                if (newScore != score) {
                    setScore(newScore);
                    callbacks.scoreChanged(newScore);
                }
                // Consuming DOWN keeps the following MOVE and UP events coming to this view; other
                // actions, such as cancel, fall through to the default handling.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
