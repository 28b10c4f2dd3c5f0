package com.vallenix.android.uni.data.question.solution;

import com.vallenix.android.uni.data.question.Accessory;

/**
 * An accessory of type Accessory.TYPE_LABEL_CONTENT: UBB content under a label such as "trick",
 * "translate", "expand", "explain" or "quickSolution" (see QuestionUtils).
 */
public class LabelContentAccessory extends Accessory {
    private String label;
    private String content;

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }
}
