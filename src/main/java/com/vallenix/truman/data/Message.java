/*
 * Holds one chat message: its id, the sender's user id, a type code and the text. The
 * four-argument constructor sets all of them, and the getters then only read them.
 */
package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * A chat message of a room. messageType 1 marks a message pinned on top.
 */
public class Message extends BaseData {
    private long id;
    private int userId;
    private int messageType;
    private String content;

    /**
     * The no-argument constructor leaves content null and every number zero, so messageType 0
     * counts as not pinned.
     */
    public Message() {
    }

    public Message(long id, int userId, int messageType, String content) {
        this.id = id;
        this.userId = userId;
        this.messageType = messageType;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }
}
