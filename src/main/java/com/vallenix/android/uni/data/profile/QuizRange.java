package com.vallenix.android.uni.data.profile;

import com.vallenix.android.common.data.BaseData;

/**
 * The range questions are drawn from: the quiz type (1 real exams, 2 mock exams, see
 * QuizUtils.getQuizTypeName) and the years from startYear to endYear.
 */
public class QuizRange extends BaseData {
    private int quizType;
    private int startYear;
    private int endYear;

    public int getQuizType() {
        return quizType;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndYear() {
        return endYear;
    }
}
