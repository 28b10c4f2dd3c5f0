/*
 * Reuses the paper list with the title and list URL of one sprint item read from the JSON "sprint"
 * extra. getSprint parses the extra on first use and keeps the result, so the title and URL
 * overrides share one parsed object however often the base class calls them.
 */
package com.vallenix.android.uni.activity.paper;

import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.protal.SprintMenuItem;

/**
 * The papers of one paper-type "sprint" module of the practice menu.
 */
public class NewSprintPapersActivity extends PapersActivity {
    private SprintMenuItem sprint;

    private SprintMenuItem getSprint() {
        if (sprint == null) {
            sprint = JsonMapper.readValue(getIntent().getStringExtra("sprint"), SprintMenuItem.class);
        }
        return sprint;
    }

    @Override
    protected String getListTitle() {
        return getSprint().getName();
    }

    @Override
    protected String getListUrl() {
        return CourseUrl.listSprintPaperUrl(getCourseId(), getSprint().getId());
    }
}
