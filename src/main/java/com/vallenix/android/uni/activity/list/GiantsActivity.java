/*
 * Flattens the course's keypoint tree into one scrolling list, each level indented further. The
 * tree is fetched with ListCategoriesApi; addAll walks it depth-first, adding each keypoint and
 * then its descendants right after it, so keypoints and rows stay parallel and a row position maps
 * straight to its keypoint. A tap opens that keypoint's giant solutions unless the user is
 * expired.
 */
package com.vallenix.android.uni.activity.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keypoint tree of the course, indented by level; a keypoint opens its past ("giant") questions.
 */
public class GiantsActivity extends BaseCourseActivity {
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Kept the same length and order as rows, so a clicked position indexes both.
     */
    private List<Keypoint> keypoints = new ArrayList<Keypoint>();
    private List<String> rows = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getUserLogic().isUserExpired()) {
                    UIUtils.toast(getActivity(), R.string.tip_cant_exercise_for_expired);
                } else {
                    ActivityUtils.toGiantSolution(getActivity(), getCourseId(), keypoints.get(position));
                }
            }
        });
        new ListCategoriesApi(getCourseId(), null) {
            @Override
            protected void onSuccess(List<Keypoint> result) {
                super.onSuccess(result);
                // Both lists are cleared together before the refill so they stay parallel.
                keypoints.clear();
                rows.clear();
                addAll(result, 0);
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }.call(getActivity());
    }

    private void addAll(List<Keypoint> level, int depth) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            // Two ideographic spaces per level; e.g. depth 2 gives four.
            indent.append("　　");
        }
        for (Keypoint keypoint : level) {
            keypoints.add(keypoint);
            rows.add(indent + keypoint.getName());
            // Children follow their parent at once; e.g. A with children A1 and A2, then B, gives
            // rows A, A1, A2, B.
            if (keypoint.getChildrenCount() > 0) {
                addAll(Arrays.asList(keypoint.getChildren()), depth + 1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_giants;
    }
}
