/*
 * Lists each course with the number of optional keypoints chosen in it. The count map, keyed by
 * course id, comes from an API call. A cached copy is rendered first when present, the call's
 * result renders again on success, and a failure only shows a toast.
 */
package com.vallenix.android.uni.activity.gaokao;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.gaokao.GetCourseSetOptionalKeypointCountApi;
import com.vallenix.android.uni.data.course.CourseWithConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * How many optional keypoints the user has picked in each course of the course set.
 */
public class OptionalKeypointSummaryActivity extends BaseActivity {
    @ViewId(R.id.list_view)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetCourseSetOptionalKeypointCountApi api = new GetCourseSetOptionalKeypointCountApi() {
            @Override
            protected void onSuccess(Map<Integer, Integer> result) {
                super.onSuccess(result);
                render(result);
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        };
        // The last answer is shown while the new one loads.
        Map<Integer, Integer> cached = api.getCachedResultWithTryCatch();
        if (cached != null) {
            render(cached);
        }
        api.call(getActivity());
    }

    /**
     * Builds one row per course from getCourseLogic().getAll(), in that order, and replaces the
     * adapter each time it runs.
     */
    private void render(Map<Integer, Integer> counts) {
        List<String> rows = new ArrayList<String>();
        CourseWithConfig[] courses = getCourseLogic().getAll();
        // With no courses, the list is emptied.
        if (courses != null) {
            for (CourseWithConfig course : courses) {
                // A course missing from the map shows 0: with counts {12=3}, course 12 shows 3 and
                // course 15 shows 0.
                Integer count = counts.get(course.getId());
                rows.add(getString(R.string.optional_keypoint_count, course.getName(), count == null ? 0 : count));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_keypoint_summary;
    }
}
