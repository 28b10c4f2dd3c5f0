/*
 * Holds one row of the user's message list, with a getter and a setter for each field. List code
 * can therefore change a row in place, for example flipping status from 1 to 0 once the message is
 * read.
 */
package com.vallenix.android.uni.data.profile;

import com.vallenix.android.common.data.BaseData;

/**
 * A message in the user's message list; status 1 is unread, 0 read. timestamp in ms.
 */
public class UserMessage extends BaseData {
    private int id;
    private String title;
    /**
     * Only 1 and 0 have the meanings given above; setStatus accepts any int.
     */
    private int status;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
