package com.vallenix.android.uni.data.list;

import com.vallenix.android.common.data.BaseData;

/**
 * A question found by search: its id, its course and the matching text (UBB).
 */
public class SearchResult extends BaseData {
    private int id;
    private int courseId;
    private String content;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getContent() {
        return content;
    }
}
