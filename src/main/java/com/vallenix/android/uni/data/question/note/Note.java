/*
 * Plain data for one note on a question. The question id and content can be set before the note is
 * sent, while id and updatedTime have no setters and only come from parsed data.
 */
package com.vallenix.android.uni.data.question.note;

import com.vallenix.android.common.data.BaseData;

/**
 * The user's note on a question; updatedTime in ms.
 */
public class Note extends BaseData {
    private int id;
    private int questionId;
    private String content;
    private long updatedTime;

    public int getId() {
        return id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
