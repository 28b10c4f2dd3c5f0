/*
 * Draws a list of strokes as red, round-capped, antialiased paths, with the width taken from the
 * stroke_width dimension. Each stroke's points are scaled to the canvas size, and consecutive
 * pairs of points are turned into quadratic curves, with straight segments finishing the stroke.
 * One Path is reset and reused for every stroke.
 */
package com.vallenix.truman.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Point;
import com.vallenix.truman.data.Stroke;

import java.util.List;

public class StrokeView extends View {
    private Path path;
    
    private List<Stroke> strokes;
    
    /**
     * These defaults apply until initPaint replaces the stroke width with the dimension resource.
     */
    Paint paint = new Paint() {
        {
            setStyle(Paint.Style.STROKE);
            setColor(Color.RED);
            setStrokeCap(Cap.ROUND);
            setStrokeWidth(3);
            setAntiAlias(true);
        }
    };
    
    public StrokeView(final Context context) {
        super(context);
        initPaint();
    }
    
    public StrokeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public StrokeView(final Context context, final AttributeSet attrs,
	    final int defStyle) {
	super(context, attrs, defStyle);
	initPaint();
    }
    
    private void initPaint(){
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stroke_width));     
        path = new Path();
    }
    
    /**
     * Nothing here calls invalidate, so the new strokes appear only on the next redraw.
     */
    public void setStrokes(List<Stroke> strokes) {
	this.strokes = strokes;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokes == null || strokes.isEmpty()) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        for (Stroke stroke : strokes) {
            Point[] points = stroke.getPoints();
            if (points == null) {
                continue;
            }
            int pointNumber = points.length;
            if (pointNumber < 2) {
                continue;
            }
            Point fromPoint = points[0];
            Point midPoint;
            Point toPoint = points[1];
            // The single shared Path would otherwise carry segments from the previous stroke or
            // frame.
            path.reset();
            moveTo(canvas, path, fromPoint);
            int index;
            // Each pass curves to points[index], using the previous fromPoint as control.
            // points[index+1] becomes the next control. With 5 points: curve to p1 (control p0),
            // curve to p3 (control p2), then line to p4.
            for (index = 1; index < pointNumber - 1; index += 2) {
                midPoint = points[index];
                toPoint = points[index + 1];
                quadTo(canvas, path, fromPoint, midPoint);
                fromPoint = toPoint;
            }
            // With an even count, the loop stops at the last index. For 4 points: curve to p1,
            // line to p2, line to p3. For 2 points: two lines to p1.
            if (index == pointNumber - 1) {
                lineTo(canvas, path, toPoint);
                lineTo(canvas, path, points[index]);
            } else if (index == pointNumber) {
                lineTo(canvas, path, toPoint);
            }
            canvas.drawPath(path, paint);
        }
    }

    private void lineTo(Canvas canvas, Path path, Point toPoint) {
        path.lineTo(getX(canvas, toPoint), getY(canvas, toPoint));
    }

    /**
     * The first point is the curve's control point and the second is where the curve ends.
     */
    private void quadTo(Canvas canvas, Path path, Point controlPoint, Point toPoint) {
        path.quadTo(getX(canvas, controlPoint), getY(canvas, controlPoint),
                getX(canvas, toPoint), getY(canvas, toPoint));
    }

    private void moveTo(Canvas canvas, Path path, Point fromPoint) {
        path.moveTo(getX(canvas, fromPoint), getY(canvas, fromPoint));
    }

    // Point coordinates are relative (0..1) to the canvas size
    private float getX(Canvas canvas, Point point) {
        int canvasWidth = canvas.getWidth();
        return point.getX() * canvasWidth;
    }

    private float getY(Canvas canvas, Point point) {
        int canvasHeight = canvas.getHeight();
        return point.getY() * canvasHeight;
    }
}
