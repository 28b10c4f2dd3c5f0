package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;

/**
 * One stroke drawn on the scratch paper: its number in drawing order and its points as x, y
 * pairs.
 */
public class ScratchPath extends BaseData {
    private int stroke;
    private float[] points;

    public ScratchPath(int stroke, float[] points) {
        this.stroke = stroke;
        this.points = points;
    }

    public int getStroke() {
        return stroke;
    }

    public float[] getPoints() {
        return points;
    }
}
