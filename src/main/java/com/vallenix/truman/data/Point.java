package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * A point of a stroke, relative to the page: x and y run 0..1.
 */
public class Point extends BaseData {
    private float x;
    private float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
