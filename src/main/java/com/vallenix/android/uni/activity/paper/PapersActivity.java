/*
 * Shows a paged list of exercises from the URL given by getListUrl, marks the submitted ones, and
 * opens a tapped one as its report if submitted or as questions otherwise. onCreate sets the title
 * from getListTitle and calls load(0). Each load fetches one page, and a full page of 15 arms
 * load-more for the next page number. papers and rows grow together in append, so a row's position
 * is its paper's index. Subclasses change only the title and the list URL.
 */
package com.vallenix.android.uni.activity.paper;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Past papers of the course, or of the "category" keypoint, page by page. A paper opens its
 * exercise, or its report once submitted.
 */
public class PapersActivity extends BaseCourseActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.list_container)
    private ViewGroup listContainer;
    @ViewId(R.id.list_view)
    private ListViewWithLoadMore listView;

    /**
     * Page number of the latest load request; the load-more callback adds one to it, so a full
     * page 0 arms page 1, and so on.
     */
    private int nextPage;
    private List<Exercise> papers = new ArrayList<Exercise>();
    private List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(getListTitle());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the loaded papers are ignored.
                if (position < papers.size()) {
                    Exercise paper = papers.get(position);
                    if (paper.isSubmitted()) {
                        ActivityUtils.toReport(getActivity(), getCourseId(), paper.getId(), false);
                    } else {
                        ActivityUtils.toQuestion(getActivity(), getCourseId(), paper.getId());
                    }
                }
            }
        });
        load(0);
    }

    protected String getListTitle() {
        // Without a "category" extra, or when it fails to parse, the generic papers title is used;
        // a parse failure also shows a toast.
        if (getIntent().hasExtra("category")) {
            try {
                return JsonMapper.parseJsonObject(getIntent().getStringExtra("category"), Keypoint.class).getName();
            } catch (JsonException e) {
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }
        return getString(R.string.papers_title);
    }

    protected String getListUrl() {
        // A missing "category_id" extra gives 0.
        return CourseUrl.listExerciseUrl(getCourseId(), getIntent().getIntExtra("category_id", 0), "paper");
    }

    private void load(int page) {
        UIUtils.dismissEmptyView(listContainer);
        listView.setLoading(true);
        // Recorded when the request is made, before any answer arrives.
        nextPage = page;
        new ListExerciseApi(getListUrl(), getCourseId(), page) {
            @Override
            protected void onSuccess(List<Exercise> result) {
                super.onSuccess(result);
                listView.setLoading(false);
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
                // Appending an empty page still runs the empty-view check, so a failed first load
                // shows the empty message.
                append(new ArrayList<Exercise>());
            }
        }.call(getActivity());
    }

    private void append(List<Exercise> page) {
        for (Exercise paper : page) {
            papers.add(paper);
            // A paper without a sheet gets an empty name, which keeps one row per paper.
            String name = paper.getSheet() != null ? paper.getSheet().getName() : "";
            rows.add(paper.isSubmitted() ? name + " " + getString(R.string.papers_done) : name);
        }
        adapter.notifyDataSetChanged();
        // Checked on all papers loaded so far, so a later empty page does not put the empty view
        // over loaded rows.
        if (papers.isEmpty()) {
            UIUtils.showEmptyView(listContainer, getString(R.string.papers_empty), false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_papers;
    }
}
