package com.vallenix.android.uni.logic;

import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.report.AnswerReport;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

/**
 * Narrows an exercise to the questions its report marks wrong, on top of the base validity check.
 */
public class WrongOnlyExerciseWrapper extends ExerciseWrapper {
    private ExerciseReport report;

    public WrongOnlyExerciseWrapper(Exercise exercise, ExerciseReport report) {
        super(exercise);
        this.report = report;
    }
    
    @Override
    protected boolean isQuestionValid(int questionId, int idx) {
    	// The answers array is indexed by question position, so idx must fall inside it; a null
    	// entry makes the question invalid.
    	AnswerReport answerReport = report.getAnswers()[idx];
        return super.isQuestionValid(questionId, idx) && answerReport != null && answerReport.isWrong();
    }
}
