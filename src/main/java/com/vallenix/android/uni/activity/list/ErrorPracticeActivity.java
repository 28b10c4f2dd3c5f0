/*
 * Starts practice on the user's wrong questions of a course, either all at once or one keypoint at
 * a time. onCreate reads the optional category, wires the practice-all button and the list, then
 * load fetches the keypoints of the course or of that category through CategoriesApi. render keeps
 * the fetched keypoints so list positions map to them. A keypoint with children opens another
 * instance of this screen for it, so the tree is walked one level per screen; a leaf, like
 * practice-all, goes through practice, which refuses expired users.
 */
package com.vallenix.android.uni.activity.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Practice of the user's wrong questions: all of the course (or of the "category" keypoint), or of
 * one keypoint of the list. A keypoint with children opens its own list.
 */
public class ErrorPracticeActivity extends BaseCourseActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.btn_practice_all)
    private View practiceAllButton;
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * 0 when no category_id extra is passed, and practice-all then builds its error form with
     * keypoint 0.
     */
    private int categoryId;
    private List<Keypoint> keypoints = new ArrayList<Keypoint>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getIntExtra("category_id", 0);
        if (getIntent().hasExtra("category")) {
            try {
                // A category that fails to parse only shows a toast; the default title stays.
                titleBar.setTitle(JsonMapper.parseJsonObject(getIntent().getStringExtra("category"),
                        Keypoint.class).getName());
            } catch (JsonException e) {
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }
        practiceAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                practice(categoryId);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Keypoint keypoint = keypoints.get(position);
                // Only keypoints with children open a further list; leaves start practice
                // directly.
                if (keypoint.getChildrenCount() > 0) {
                    ActivityUtils.toErrorPractice(getActivity(), getCourseId(), keypoint);
                } else {
                    practice(keypoint.getId());
                }
            }
        });
        load();
    }

    private void practice(int keypointId) {
        // Expired users get a toast and no exercise is created.
        if (getUserLogic().isUserExpired()) {
            UIUtils.toast(getActivity(), R.string.tip_cant_exercise_for_expired);
        } else {
            ActivityUtils.toQuestion(getActivity(), getCourseId(),
                    CreateExerciseApi.CreateExerciseForm.genErrorForm(keypointId));
        }
    }

    private void load() {
        // Chooses by the presence of the extra, not its value, so an explicit category_id of 0
        // still uses the category request.
        if (getIntent().hasExtra("category_id")) {
            new CategoriesApi(getCourseId(), categoryId).call(getActivity());
        } else {
            new CategoriesApi(getCourseId()).call(getActivity());
        }
    }

    /**
     * The keypoints of the course, or those under one category.
     */
    private class CategoriesApi extends ListCategoriesApi {
        CategoriesApi(int courseId) {
            super(courseId, null);
        }

        CategoriesApi(int courseId, int categoryId) {
            super(courseId, categoryId, null);
        }

        @Override
        protected void onSuccess(List<Keypoint> result) {
            super.onSuccess(result);
            render(result);
        }

        @Override
        protected void onFailed(ApiException e) {
            super.onFailed(e);
            UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
        }
    }

    private void render(List<Keypoint> result) {
        // Replaces the list the click handler indexes, in the same order as the names.
        keypoints = result;
        List<String> names = new ArrayList<String>();
        for (Keypoint keypoint : result) {
            names.add(keypoint.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_practice;
    }
}
