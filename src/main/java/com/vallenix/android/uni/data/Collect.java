package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

/**
 * A question the user has collected. A question without a Collect is not collected.
 */
public class Collect extends BaseData {
    private int questionId;
    private long createdTime;

    public Collect(int questionId, long createdTime) {
        this.questionId = questionId;
        this.createdTime = createdTime;
    }

    public int getQuestionId() {
        return questionId;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
