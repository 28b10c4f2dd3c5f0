/*
 * Lists the user's exercises of one kind, page by page, under the course or one keypoint category.
 * load fetches a page, then append adds it to the parallel exercises and rows lists behind one
 * shared adapter. A page of 15 or more arms load-more for the next page; a shorter page hides it.
 * A tap goes through open, which picks the report, the question screen or the solution by the
 * exercise type.
 */
package com.vallenix.android.uni.activity.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.list.ListExerciseApi;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's exercises of one kind ("type": history, wrong questions, favourites or notes), page by
 * page, in the whole course or under the "category" keypoint. A history exercise opens its report,
 * or goes on if not submitted; the others open their solutions (only the wrong ones for Error).
 */
public class HistoryDetailActivity extends BaseCourseActivity {

    /**
     * Travels in the intent by name.
     */
    public enum ExerciseType {
        /**
         * The name travels in the intent and, lower-cased, in the list URL; the ordinal indexes
         * history_detail_titles, so the order must match that array.
         */
        History, Error, Collect, Note
    }

    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.list_container)
    private ViewGroup listContainer;
    @ViewId(R.id.list_view)
    private ListViewWithLoadMore listView;

    private ExerciseType type;
    private int categoryId;
    private int nextPage;
    private List<Exercise> exercises = new ArrayList<Exercise>();
    private List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry one of the four names exactly, since valueOf throws on any other
        // string or on null.
        type = ExerciseType.valueOf(getIntent().getStringExtra("type"));
        categoryId = getIntent().getIntExtra("category_id", 0);
        // A category's name, when given, replaces this title just below.
        titleBar.setTitle(getResources().getStringArray(R.array.history_detail_titles)[type.ordinal()]);
        if (getIntent().hasExtra("category")) {
            try {
                Keypoint category = JsonMapper.parseJsonObject(getIntent().getStringExtra("category"), Keypoint.class);
                titleBar.setTitle(category.getName());
            } catch (JsonException e) {
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by an exercise open; any other position is ignored.
                if (position < exercises.size()) {
                    open(exercises.get(position));
                }
            }
        });
        load(0);
    }

    private void open(Exercise exercise) {
        if (type == ExerciseType.History) {
            // An unsubmitted history exercise is continued instead of showing its report.
            if (exercise.isSubmitted()) {
                ActivityUtils.toReport(getActivity(), getCourseId(), exercise.getId(), false);
            } else {
                ActivityUtils.toQuestion(getActivity(), getCourseId(), exercise.getId());
            }
        } else {
            // mode 1 shows only the wrong questions, mode 0 all of them
            ActivityUtils.toSolution(getActivity(), getCourseId(), exercise.getId(), 0,
                    type == ExerciseType.Error ? 1 : 0, -1);
        }
    }

    private void load(final int page) {
        // Cleared before each load; append shows it again when still nothing is listed.
        UIUtils.dismissEmptyView(listContainer);
        listView.setLoading(true);
        new ListExerciseApi(CourseUrl.listExerciseUrl(getCourseId(), categoryId, type.name().toLowerCase(Locale.US)),
                getCourseId(), page) {
            @Override
            protected void onSuccess(List<Exercise> result) {
                super.onSuccess(result);
                listView.setLoading(false);
                // Records the page just loaded; load-more asks for the one after it, e.g. page 0
                // with 15 results arms a load of page 1, and page 1 with 7 results hides
                // load-more.
                nextPage = page;
                // A full page means more may follow.
                if (result.size() >= 15) {
                    listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            load(nextPage + 1);
                        }
                    });
                } else {
                    listView.hideLoadMore();
                }
                append(result);
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                listView.setLoading(false);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
                // Appending an empty page reuses append's empty check, so the empty view appears
                // when nothing has loaded.
                append(new ArrayList<Exercise>());
            }
        }.call(getActivity());
    }

    private void append(List<Exercise> page) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (Exercise exercise : page) {
            String name = exercise.getSheet() != null ? exercise.getSheet().getName() : "";
            // The unfinished label appears only on unsubmitted history exercises; other rows end
            // with a blank.
            String state = type == ExerciseType.History && !exercise.isSubmitted()
                    ? getString(R.string.history_detail_unfinished) : "";
            exercises.add(exercise);
            // Each row shows the sheet name (blank without a sheet), a line break, the creation
            // time in minutes, then the state label.
            rows.add(name + "\n" + format.format(new Date(exercise.getCreatedTime())) + " " + state);
        }
        adapter.notifyDataSetChanged();
        if (exercises.isEmpty()) {
            UIUtils.showEmptyView(listContainer, getString(R.string.history_detail_empty), false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_detail;
    }
}
