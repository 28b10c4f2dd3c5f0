/*
 * Narrows the question filter inherited from ExerciseWrapper: a question must pass the superclass
 * check, and its type, looked up in questionTypes by offset, must be answerable.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.util.QuestionUtils;

/**
 * 适用于做题场景.
 * 
 */
public class AnswerableExerciseWrapper extends ExerciseWrapper {
    private int[] questionTypes;
    
    public AnswerableExerciseWrapper(Exercise exercise, int[] questionTypes) {
        super(exercise);
        this.questionTypes = questionTypes;
    }

    @Override
    protected boolean isQuestionValid(int idx, int offset) {
        // The superclass check runs first and short-circuits, so questionTypes is only read at
        // offsets that passed it.
        return super.isQuestionValid(idx, offset) && QuestionUtils.isAnswerable(questionTypes[offset]);
    }
}
