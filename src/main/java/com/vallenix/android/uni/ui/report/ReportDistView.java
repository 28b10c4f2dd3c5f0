/*
 * Draws a sideways bell curve of forecast scores, with score rising up the view and density
 * extending right, then reveals the part up to the user's own score from the bottom up, ending in
 * a score bubble. render stores the report as pending and clears the cached bitmaps. startMagic
 * makes it current and restarts the reveal. onDraw builds the bitmaps on the next draw, grows the
 * revealed height by a fixed slot each frame, and queues a redraw after a delay until the score
 * row is reached.
 */
package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ui.magic.IMagicView;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.SdkUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.protal.SimpleUserReport;

public class ReportDistView extends View implements IThemable, IMagicView {

    private static final int MY_SCORE_AREA_MARGIN_LEFT = UIUtils.dip2pix(3);
    private static final int MY_SCORE_TEXT_MARGIN_LEFT = UIUtils.dip2pix(50);

    private SimpleUserReport report;
    private SimpleUserReport targetReport;
    private Bitmap meBitmap;
    private Bitmap totalBitmap;
    private Bitmap myScoreBitmap;
    private Paint paint;
    private float currentHeight;
    private float totalHeight;
    private float magicSlot;
    private int magicDelay;
    private float myX;
    private float myY;
    public static final double SIGMA_DEFAULT = 11.0;

    /**
     * Posted from onDraw to schedule the next animation frame.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public ReportDistView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public ReportDistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public ReportDistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    private void init() {
        if (!SdkUtils.isSystemVersionOlderThanHoneyComb())
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The report waits in targetReport, making needMagic true, and report is cleared, so nothing
     * is drawn until startMagic runs.
     */
    public void render(SimpleUserReport report, boolean magicImmediately) {
        this.report = null;
        this.targetReport = report;
        totalBitmap = null;
        meBitmap = null;
        myScoreBitmap = null;
        if (magicImmediately)
            startMagic();
    }

    private void createDistBitmap(SimpleUserReport report) {
        int totalScore = report.getFullMark();
        float myScore = (float) report.getForecastScore();
        float mu = (float) report.getAvgForecastScore();
        float sigma = (float) report.getSigma();
        createDistBitmap(totalScore, myScore, mu, sigma);
    }

    private void createDistBitmap(int totalScore, float me, float mu, float sigma) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int l = ReportImageFactory.LEFT_MARGIN;
        int t = ReportImageFactory.TOP_MARGIN;
        int r = w - ReportImageFactory.RIGHT_MARGIN;
        int b = h - ReportImageFactory.BTM_MARGIN;
        // The own score is truncated to a whole point because it indexes the density array.
        createDistBitmap(getContext(), l, b, r, t, w, h, totalScore, (int) me, mu, sigma);
    }

    private void createDistBitmap(Context context, int l, int b, int r, int t, int width, int height, int totalScore, int me, float mu, float sigma) {
        totalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(totalBitmap);
        int totalColor = ThemeUtils.processColor(context, R.color.report_dist_total);
        int meColor = ThemeUtils.processColor(context, R.color.report_dist_me);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(totalColor);
        canvas.save();
        int w = width - ReportImageFactory.LEFT_MARGIN - ReportImageFactory.RIGHT_MARGIN;
        int h = height - ReportImageFactory.TOP_MARGIN - ReportImageFactory.BTM_MARGIN;
        canvas.translate(l, t);
        // Scores map to rows from the bottom up: with a full mark of 100 and a plot height of 200,
        // each point takes 2 pixels, so score 60 sits at y = 80 and score 0 at y = 200.
        float singleScoreHeight = (float) h / totalScore;
        Path path = new Path();
        float[] x = ReportImageFactory.dists(totalScore, mu, sigma);
        float maxDist = ReportImageFactory.getMax(x);
        // The peak density is scaled to 80% of the plot width; for example, a peak of 0.04 with a
        // width of 500 gives a multiplier of 10000, so the peak reaches x = 400.
        float multiplier = w * 0.8f / maxDist;
        ReportImageFactory.normalize(x, multiplier);
        // The path starts at the bottom-left, traces the curve for each score from 0 to the full
        // mark, and returns along the left edge, so the fill lies between the edge and the curve.
        path.moveTo(0, h);
        for (int y = 0; y <= totalScore; y++) {
            path.lineTo(x[y], (totalScore - y) * singleScoreHeight);
        }
        path.lineTo(0, 0);
        canvas.drawPath(path, paint);
        canvas.restore();

        // A negative own score builds no highlight or bubble, and myX and myY become -1.
        if (me >= 0) {
            meBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas meCanvas = new Canvas(meBitmap);
            meCanvas.save();
            meCanvas.translate(l, t);
            paint.setColor(meColor);
            path.reset();
            path.moveTo(0, h);
            // The highlight follows the same curve, stops after the own score, and closes
            // horizontally to the left edge at that score's row.
            for (int y = 0; y <= totalScore; y++) {
                if (y <= me) {
                    path.lineTo(x[y], (totalScore - y) * singleScoreHeight);
                } else {
                    break;
                }
            }
            path.lineTo(0, (totalScore - me) * singleScoreHeight);
            meCanvas.drawPath(path, paint);
            meCanvas.restore();
        }

        if (me < 0) {
            myX = -1;
            myY = -1;
        } else {
            // The bubble starts just right of the curve at the own score, sits with its bottom on
            // that row, and is pulled left if it would pass r.
            myX = l + x[me] + MY_SCORE_AREA_MARGIN_LEFT;
            myY = t + (totalScore - me) * singleScoreHeight;
            int bgId;

            bgId = ThemeUtils.processDrawableResId(getContext(), R.drawable.dist_bg_me);
            myScoreBitmap = BitmapFactory.decodeResource(getResources(), bgId);
            myY -= myScoreBitmap.getHeight();
            if (myX + myScoreBitmap.getWidth() > r) {
                myX = r - myScoreBitmap.getWidth();
            }

            // totalHeight is the distance the reveal must cover, from the view's bottom to the own
            // score's row; the slot and delay are derived from it.
            totalHeight = me * singleScoreHeight + ReportImageFactory.BTM_MARGIN;
            magicSlot = ReportImageFactory.calMagicSlot(totalHeight);
            magicDelay = ReportImageFactory.calMagicDelay(magicSlot, totalHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (report != null) {
            // The total bitmap is null after render and after a theme change, so it is rebuilt
            // here at the current size, which needs the view laid out.
            if (totalBitmap == null) {
                L.e(this, "report dist view total bitmap is null");
                createDistBitmap(report);
            }
            canvas.drawBitmap(totalBitmap, 0, 0, paint);
            // The highlight is clipped to the bottom currentHeight pixels so that it grows upward
            // frame by frame.
            if (myScoreBitmap != null) {
                canvas.save();
                canvas.clipRect(0, getHeight() - currentHeight, getWidth(), getHeight());
                canvas.drawBitmap(meBitmap, 0, 0, paint);
                canvas.restore();
                // While the reveal is below the score row, another frame is queued; after that,
                // the bubble and text are drawn on every draw.
                if (currentHeight <= totalHeight) {
                    postDelayed(invalidateRunnable, magicDelay);
                } else {
                    float x = myX;
                    float y = myY;
                    canvas.drawBitmap(myScoreBitmap, x, y, paint);
                    x += MY_SCORE_TEXT_MARGIN_LEFT;
                    float textSize = getResources().getDimension(R.dimen.text_normal);
                    paint.setColor(ThemeUtils.processColor(getContext(), R.color.report_dist_me_text));
                    paint.setTextSize(textSize);
                    String text = String.valueOf((int) report.getForecastScore()) + "分";
                    Rect rect = new Rect();
                    paint.getTextBounds(text, 0, text.length(), rect);
                    // The text is centred in the part of the bubble right of the text margin, with
                    // the baseline set half the text height below the bubble's middle.
                    x += (myScoreBitmap.getWidth() - MY_SCORE_TEXT_MARGIN_LEFT) / 2 - rect.width() / 2;
                    y += myScoreBitmap.getHeight() / 2 + rect.height() / 2 - 2;
                    canvas.drawText(text, x, y, paint);
                }
                currentHeight += magicSlot;
            }
        }
    }

    /**
     * Resetting currentHeight restarts the reveal from the bottom on the next draw.
     */
    private void doMagic() {
        currentHeight = 0;
        invalidate();
    }

    @Override
    public void applyTheme() {
        if (report != null) {
            // the bitmap is rebuilt with the new theme colors on the next draw
            if (totalBitmap != null) {
                // onDraw's rebuild also recreates the highlight and bubble bitmaps, so they take
                // the new colours as well.
                totalBitmap.recycle();
            }
            totalBitmap = null;
            invalidate();
        }
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeUtils.isThemeEnable(getContext());
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startMagic() {
        report = targetReport;
        targetReport = null;
        doMagic();
    }

    @Override
    public boolean needMagic() {
        // True while a rendered report has not yet been started.
        return targetReport != null;
    }

    @Override
    public int showMagicEarly() {
        return 0;
    }
}
