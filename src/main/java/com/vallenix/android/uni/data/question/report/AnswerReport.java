package com.vallenix.android.uni.data.question.report;

import com.vallenix.android.common.data.BaseData;

/**
 * How the answer to one question was judged: STATUS_CORRECT, STATUS_WRONG, or STATUS_NO_ANSWER
 * when nothing was answered. An unanswered question counts as wrong.
 */
public class AnswerReport extends BaseData {
    public static final int STATUS_CORRECT = 1;
    public static final int STATUS_WRONG = -1;
    public static final int STATUS_NO_ANSWER = 10;

    private int status;

    public int getStatus() {
        return status;
    }

    public boolean isCorrect() {
        return status == STATUS_CORRECT;
    }

    public boolean isWrong() {
        return status != STATUS_CORRECT;
    }
}
