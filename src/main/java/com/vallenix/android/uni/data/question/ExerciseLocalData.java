package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;

/**
 * What is kept on the device only for one question of an exercise: the options the user struck
 * out and the scratch paper (strokes, scroll position, number of the next stroke).
 */
public class ExerciseLocalData extends BaseData {
    private int exerciseId;
    private int questionId;
    private int[] excludedAnswer;
    private ScratchPath[] paths;
    private int scratchScrollX;
    private int scratchScrollY;
    private int nextStroke;

    public ExerciseLocalData(int exerciseId, int questionId) {
        this.exerciseId = exerciseId;
        this.questionId = questionId;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int[] getExcludedAnswer() {
        return excludedAnswer;
    }

    public void setExcludedAnswer(int[] excludedAnswer) {
        this.excludedAnswer = excludedAnswer;
    }

    public ScratchPath[] getPaths() {
        return paths;
    }

    public void setPaths(ScratchPath[] paths) {
        this.paths = paths;
    }

    public int getScratchScrollX() {
        return scratchScrollX;
    }

    public void setScratchScrollX(int scratchScrollX) {
        this.scratchScrollX = scratchScrollX;
    }

    public int getScratchScrollY() {
        return scratchScrollY;
    }

    public void setScratchScrollY(int scratchScrollY) {
        this.scratchScrollY = scratchScrollY;
    }

    public int getNextStroke() {
        return nextStroke;
    }

    public void setNextStroke(int nextStroke) {
        this.nextStroke = nextStroke;
    }
}
