package com.vallenix.android.common.ubb.renderer;

/**
 * Rectangle in float coordinates given by its top-left corner and size.
 */
public class FRect {

    private float x;
    private float y;
    private float width;
    private float height;

    public FRect() {
    }

    public FRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Left and top edges are inside, right and bottom edges outside.
     */
    public boolean contains(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
