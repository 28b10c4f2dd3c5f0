package com.vallenix.android.uni.data.profile;

import com.vallenix.android.common.data.BaseData;

/**
 * The full text of a message; content is UBB text, timestamp in ms.
 */
public class Message extends BaseData {
    private int id;
    private String title;
    private String content;
    private long timestamp;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
