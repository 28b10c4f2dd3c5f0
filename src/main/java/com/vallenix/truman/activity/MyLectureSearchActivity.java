/*
 * Searches the user's lectures by keyword and pages the results into a list, 20 at a time; tapping
 * a result opens its episode list and closes the search. A search from the SearchBar resets to
 * page 0 and calls loadData, and the load-more listener calls it again with the next page.
 * currPage is shared by both paths: each request records its page, and a reply whose page no
 * longer matches is dropped. Local broadcasts announce when the search screen shows and when it is
 * destroyed.
 */
package com.vallenix.truman.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.SearchBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.MyLectureSearchApi;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.MyLectureSearch;
import com.vallenix.truman.ui.adapter.MyLectureAdapter;

public class MyLectureSearchActivity extends BaseActivity {

    @ViewId(R.id.searchBar)
    SearchBar searchBar;
    @ViewId(R.id.list)
    ListViewWithLoadMore listView;
    @ViewId(R.id.container)
    FrameLayout listContainer;
    private String searchKey;
    /**
     * The page most recently requested; it sets the next page for load-more and marks replies to
     * older requests as stale.
     */
    private int currPage = 0;
    private MyLectureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MyLectureAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lecture lecture = adapter.getItem(position);
                ActivityUtils.toLectureEpisodeList(getActivity(), lecture);
                MyLectureSearchActivity.this.finish();
            }
        });

        searchBar.setListener(new SearchBar.SearchListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSearch(String key) {
                mContextDelegate.showDialog(SearchDialog.class);
                searchKey = key;
                // A new key starts again from the first page, so results from an earlier search
                // are replaced.
                currPage = 0;
                loadData(currPage);
            }
        });
        // This show broadcast is paired with the hide broadcast sent in onDestroy.
        searchBar.setFocus();
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("myLecture.search.show");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_lecture_search;
    }

    @Override
    protected int getWindowBgResId() {
        // A transparent window background lets the screen beneath show through around the search
        // bar.
        return android.R.color.transparent;
    }

    @Override
    protected void onDestroy() {
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("myLecture.search.hide");
        super.onDestroy();
    }

    protected void loadData(final int page) {
        listView.setVisibility(View.VISIBLE);
        // Page 0 is a fresh search, shown with the modal dialog; later pages use the list's inline
        // loading indicator instead.
        if (page == 0) {
            listView.hideLoadMore();
            showLoadingDialog();
        } else {
            listView.setLoading(true);
        }
        currPage = page;
        // Page 2, for example, starts at offset 40.
        int start = page * 20;
        new MyLectureSearchApi(searchKey, start) {
            @Override
            protected void onSuccess(MyLectureSearch searchResult) {
                // A reply for a page other than the current one is stale and is ignored.
                if (page != currPage) {
                    return;
                }
                if (page == 0) {
                    // Clearing waits for the first page's reply, so earlier results stay visible
                    // until new ones arrive.
                    adapter.clear();
                    hideLoadingDialog();
                }

                // a page shorter than the page size means there is nothing more to load
                if (searchResult.getList().size() < 20) {
                    listView.hideLoadMore();
                } else {
                    // A full page of exactly 20 keeps load-more active even if it was the last
                    // one; the next request then returns fewer and hides it.
                    listView.setLoading(false);
                    listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // currPage is read when the user reaches the end, so it follows the
                            // latest page loaded.
                            loadData(currPage + 1);
                        }
                    });
                }

                adapter.appendItems(searchResult.getList());
                updateList();
            }

            @Override
            protected void onFailed(ApiException exception) {
                L.e(this, exception);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
                // Only a first-page request showed the modal dialog, so only then is it dismissed.
                if (page == 0) {
                    hideLoadingDialog();
                }
                listView.setLoading(false);
            }
        }.call(getActivity());
    }

    /**
     * An empty adapter, such as after a first page with no results, gets the empty view; otherwise
     * any earlier empty view is removed.
     */
    private void updateList() {
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            UIUtils.showEmptyView(listContainer, getString(R.string.search_empty));
        } else {
            UIUtils.dismissEmptyView(listContainer);
        }
    }

    private void showLoadingDialog() {
        mContextDelegate.showDialog(SearchDialog.class);
    }

    private void hideLoadingDialog() {
        mContextDelegate.dismissDialog(SearchDialog.class);
    }

    /**
     * Progress dialog shown with the searching message while a first page loads.
     */
    public static class SearchDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.search_start);
        }

        @Override
        protected void onCancel() {
            super.onCancel();
        }
    }
}
