package com.vallenix.android.uni.util;

import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.report.AnswerReport;

public class UniAnswerUtils {

    /**
     * Choice and true-or-false questions take a choice answer, blank filling a blank answer, the
     * rest none.
     */
    public static int getAnswerTypeByQuestionType(int questionType) {
        if (QuestionUtils.isChoiceType(questionType) || QuestionUtils.isTrueOrFalseType(questionType)) {
            return Answer.TYPE_CHOICE;
        } else if (QuestionUtils.isBlankFillingType(questionType)) {
            return Answer.TYPE_BLANK_FILLING;
        }
        return Answer.TYPE_NONE;
    }

    public static boolean isStatusNoAnswer(int status) {
        return status == AnswerReport.STATUS_NO_ANSWER;
    }
}
