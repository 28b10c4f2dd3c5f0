package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.data.IQuestion;

/**
 * A question: its type (see QuestionUtils), its text and, for choice questions, its options, all
 * UBB text. material is null unless the question belongs to a shared passage.
 */
public class Question extends BaseData implements IQuestion {
    private int id;
    private int type;
    private String content;
    private String[] options;
    private Material material;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String[] getOptions() {
        return options;
    }

    public Material getMaterial() {
        return material;
    }
}
