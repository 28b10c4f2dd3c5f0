/*
 * Runs a keyword question search over every course the course logic returns, shows the matches as
 * plain-text rows in pages of 15, and opens the tapped result. The search bar's onSearch clears
 * the lists and calls search(0). Each search call cancels any request still held, and its success
 * handler appends to results and rows in the same loop, so a row's position matches its result. A
 * full page arms load-more with an offset 15 higher. results, rows and the adapter are shared by
 * the click listener, the search bar and the request callbacks.
 */
package com.vallenix.android.uni.activity.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.list.SearchApi;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.list.SearchResult;
import com.vallenix.android.uni.ui.bar.SearchBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches questions in all courses of the user, 15 at a time; a result opens its solution. Cancel
 * closes the screen.
 */
public class SearchActivity extends BaseActivity {
    @ViewId(R.id.search_bar)
    private SearchBar searchBar;
    @ViewId(R.id.list_container)
    private ViewGroup listContainer;
    @ViewId(R.id.list_view)
    private ListViewWithLoadMore listView;

    /**
     * Ids of all courses known at creation; when getAll returns null this is an empty array, and
     * the search is given no course ids.
     */
    private int[] courseIds;
    private String query;
    private String refererQuery;
    private SearchApi request;
    /**
     * Parallel lists: rows.get(i) is the text shown for results.get(i). Both are cleared together
     * and appended together.
     */
    private List<SearchResult> results = new ArrayList<SearchResult>();
    private List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CourseWithConfig[] courses = getCourseLogic().getAll();
        // A null course array gives length 0, so the loop below does nothing.
        courseIds = new int[courses == null ? 0 : courses.length];
        for (int i = 0; i < courseIds.length; i++) {
            courseIds[i] = courses[i].getId();
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.hideLoadMore();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past results.size() are ignored.
                if (position < results.size()) {
                    ActivityUtils.toSearchResult(getActivity(), results.get(position));
                }
            }
        });
        searchBar.setListener(new SearchBar.SearchListener() {
            @Override
            public void onSearch(String keyword) {
                // The query searched before this one goes along as the referer.
                refererQuery = query;
                query = keyword;
                // Clearing and notifying before the request makes the old query's rows vanish at
                // once, and the new query starts again at offset 0.
                results.clear();
                rows.clear();
                adapter.notifyDataSetChanged();
                search(0);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        searchBar.setFocus();
    }

    private void search(final int start) {
        // Any request still held is cancelled before a new one is made, so the field holds at most
        // one search at a time.
        if (request != null) {
            request.cancel();
        }
        UIUtils.dismissEmptyView(listContainer);
        listView.setLoading(true);
        // start is an item offset, not a page number: 0, then 15, 30 and so on as each full page
        // arrives.
        request = new SearchApi.SearchCourseApi(courseIds, query, refererQuery, start, null) {
            @Override
            protected void onSuccess(List<SearchResult> result) {
                super.onSuccess(result);
                listView.setLoading(false);
                // A full page means more may follow.
                if (result.size() >= 15) {
                    listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // start is captured by this callback, so a full page at offset 15 arms
                            // a load at offset 30.
                            search(start + 15);
                        }
                    });
                } else {
                    listView.hideLoadMore();
                }
                // Each result adds exactly one row, an empty one for null content, which keeps the
                // indices aligned. The regex drops every bracketed run, e.g. "[b]x[/b] y" becomes
                // "x y".
                for (SearchResult item : result) {
                    results.add(item);
                    // The content is UBB; its tags are left out of the row.
                    rows.add(item.getContent() == null ? "" : item.getContent().replaceAll("\\[[^\\]]*\\]", ""));
                }
                adapter.notifyDataSetChanged();
                // Checked on the whole list, so the empty view appears only when nothing at all
                // has loaded for this query.
                if (results.isEmpty()) {
                    UIUtils.showEmptyView(listContainer, getString(R.string.search_question_empty), false);
                }
            }

            @Override
            protected void onFailed(ApiException e) {
                // On failure nothing is appended and the load-more listener is left as it was;
                // only a toast tells the user.
                super.onFailed(e);
                listView.setLoading(false);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        };
        request.call(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }
}
