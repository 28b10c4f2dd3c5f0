package com.vallenix.truman.data;

/**
 * The keynote page the teacher shows, as reported by the engine, with the latest stroke drawn on
 * it (the strokes up to strokeId are then fetched for that page).
 */
public class KeynoteInfo {
    int keynoteId;
    int pageIndex;
    long strokeId;

    public KeynoteInfo() { }

    public KeynoteInfo(int keynoteId, int pageIndex, long strokeId) {
        this.keynoteId = keynoteId;
        this.pageIndex = pageIndex;
        this.strokeId = strokeId;
    }

    public int getKeynoteId() {
        return keynoteId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getStrokeId() {
        return strokeId;
    }
}
