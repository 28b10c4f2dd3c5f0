package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;

/**
 * The user's answer to the question at questionIndex of the sheet, with the seconds spent on it.
 * overTime marks an answer changed after the sheet's time limit had passed.
 */
public class UserAnswer extends BaseData {
    private int questionId;
    private int questionIndex;
    private Answer answer;
    private int time;
    private boolean overTime;

    /**
     * Starts with an empty answer of the given type.
     */
    public UserAnswer(int answerType, int questionId, int questionIndex) {
        this.answer = new Answer(answerType);
        this.questionId = questionId;
        this.questionIndex = questionIndex;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isOverTime() {
        return overTime;
    }

    public void setOverTime(boolean overTime) {
        this.overTime = overTime;
    }

    public boolean isDone() {
        return answer != null && answer.isDone();
    }
}
