package com.vallenix.android.uni.data.sikao;

import com.vallenix.android.common.data.BaseData;

/**
 * The user's progress in one round of practice on a keypoint: questions answered and answered
 * correctly.
 */
public class ProgressReport extends BaseData {
    private String name;
    private int answerCount;
    private int correctCount;

    public String getName() {
        return name;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }
}
