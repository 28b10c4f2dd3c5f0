package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * The keynote (PDF) of an episode: its id, number of pages and length in bytes.
 */
public class KeynoteMeta extends BaseData {
    private int id;
    private int pageCount;
    private long length;

    public int getId() {
        return id;
    }

    public int getPageCount() {
        return pageCount;
    }

    public long getLength() {
        return length;
    }
}
