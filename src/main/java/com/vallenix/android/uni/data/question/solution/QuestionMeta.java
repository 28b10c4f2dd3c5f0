package com.vallenix.android.uni.data.question.solution;

import com.vallenix.android.common.data.BaseData;

/**
 * What all users did with a question: how often it was answered and the share answered correctly
 * (0 to 1).
 */
public class QuestionMeta extends BaseData {
    private int id;
    private int answerCount;
    private double correctRatio;

    public int getId() {
        return id;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public double getCorrectRatio() {
        return correctRatio;
    }
}
