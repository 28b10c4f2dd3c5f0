package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.util.QuestionUtils;

/**
 * An answer to one question. A choice answer holds the indexes of the chosen options, a
 * blank-filling answer the text of each blank; a question that takes no answer here (TYPE_NONE)
 * holds nothing.
 */
public class Answer extends BaseData {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CHOICE = 1;
    public static final int TYPE_BLANK_FILLING = 2;

    private int type;
    private int[] choices;
    private String[] blanks;

    public Answer(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int[] getChoices() {
        return choices;
    }

    public void setChoices(int[] choices) {
        this.choices = choices;
    }

    public String[] getBlanks() {
        return blanks;
    }

    public void setBlanks(String[] blanks) {
        this.blanks = blanks;
    }

    /**
     * Something is given: an option chosen, or a blank filled.
     */
    public boolean isAnswered() {
        if (type == TYPE_CHOICE) {
            return choices != null && choices.length > 0;
        } else if (type == TYPE_BLANK_FILLING) {
            return QuestionUtils.isAnswered(blanks);
        }
        return false;
    }

    /**
     * The answer is complete: an option chosen, or every blank filled.
     */
    public boolean isDone() {
        if (type == TYPE_BLANK_FILLING) {
            if (blanks == null || blanks.length == 0) {
                return false;
            }
            for (String blank : blanks) {
                if (blank == null || blank.length() == 0) {
                    return false;
                }
            }
            return true;
        }
        return isAnswered();
    }
}
