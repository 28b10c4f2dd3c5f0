package com.vallenix.android.uni.data.list;

import com.vallenix.android.common.data.BaseData;

/**
 * The user's practice record in one keypoint category: exercises done, questions answered and
 * answered correctly.
 */
public class ExerciseHistory extends BaseData {
    private int exerciseCount;
    private int answerCount;
    private int correctCount;

    public int getExerciseCount() {
        return exerciseCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }
}
