/*
 * Reuses the paper list, taking the title and list URL from a JSON "label" extra that is parsed on
 * first use and cached in the field. Both overrides go through getLabel, so whichever one the base
 * class calls first triggers the parse, and later calls reuse the same object.
 */
package com.vallenix.android.uni.activity.paper;

import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.paper.Label;

/**
 * The papers of one "label" (e.g. a year or a region).
 */
public class LabelPapersActivity extends PapersActivity {
    private Label label;

    private Label getLabel() {
        if (label == null) {
            label = JsonMapper.readValue(getIntent().getStringExtra("label"), Label.class);
        }
        return label;
    }

    @Override
    protected String getListTitle() {
        return getLabel().getName();
    }

    @Override
    protected String getListUrl() {
        return CourseUrl.listLabelPaperUrl(getCourseId(), getLabel().getId());
    }
}
