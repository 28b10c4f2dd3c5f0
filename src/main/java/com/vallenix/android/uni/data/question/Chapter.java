package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;

/**
 * A chapter of a sheet: it owns the next questionCount question positions of the sheet. optionals
 * lists the sheet positions of its optional questions.
 */
public class Chapter extends BaseData {
    private String name;
    private int questionCount;
    private int[] optionals;

    public Chapter(Chapter chapter) {
        this.name = chapter.name;
        this.questionCount = chapter.questionCount;
        this.optionals = chapter.optionals;
    }

    public String getName() {
        return name;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int[] getOptionals() {
        return optionals;
    }
}
