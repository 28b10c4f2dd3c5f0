/*
 * Read-only notification data. Its four private fields have getters only, and nothing in the class
 * sets them.
 */
package com.vallenix.android.uni.data.protal;

import com.vallenix.android.common.data.BaseData;

/**
 * A notification shown to the user; createdTime in ms.
 */
public class Notification extends BaseData {
    private int id;
    private String title;
    private String content;
    private long createdTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
