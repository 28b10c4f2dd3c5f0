package com.vallenix.truman.data;

/**
 * One pen stroke drawn on a keynote page.
 */
public class Stroke {
    private Point[] points;

    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }
}
