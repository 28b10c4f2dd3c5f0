package com.vallenix.android.common.ubb.renderer;

/**
 * The characters data[start, end) of a shared char array, with room for the left edge of each of
 * them as measured by FTextSpan. Slices share the array without copying. All indices taken and
 * returned (start, end, charAt, getStringBuilderBetween) are indices into the shared array; the
 * offsets array is indexed from start.
 */
public class CharArray {

    private char[] data;
    private int start;
    private int end;
    private float[] charOffsets;

    public CharArray(char[] data) {
        this(data, 0, data.length);
    }

    /**
     * A slice [start, end) of the same array as text.
     */
    public CharArray(CharArray text, int start, int end) {
        this(text.data, start, end);
    }

    private CharArray(char[] data, int start, int end) {
        this.data = data;
        this.start = start;
        this.end = end;
        this.charOffsets = new float[end - start];
    }

    public char charAt(int index) {
        return data[index];
    }

    public int size() {
        return end - start;
    }

    public char[] getData() {
        return data;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float[] getCharOffsets() {
        return charOffsets;
    }

    /**
     * The characters data[from, to).
     */
    public StringBuilder getStringBuilderBetween(int from, int to) {
        return new StringBuilder().append(data, from, to - from);
    }
}
