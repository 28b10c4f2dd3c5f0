/*
 * Base for the per-status lecture tabs. Each tab shows a paged list of the user's lectures
 * filtered by mStatus, which subclasses set in onCreate before onStart calls loadData(0). Every
 * start reloads page 0 and replaces the rows. Later pages are appended through the load-more
 * listener, and nextPage tracks the next page to request. Tapping a row opens that lecture's
 * episode list. Subclasses override getEmptyTip for their own empty message.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.GetMyLectureListApi;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.ui.adapter.LectureAllAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyLectureCategoryFragment extends BaseFragment {

    @ViewId(R.id.list_load_more)
    private ListViewWithLoadMore listView;
    private LectureAllAdapter adapter;
    private ArrayList<Lecture> lectures;
    private int nextPage;

    /**
     * Sent as the status argument of every request. It stays 0 unless a subclass's onCreate
     * changes it.
     */
    protected int mStatus = 0;

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_lecture_list, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header count is subtracted so the position indexes lectures. Taps outside
                // the item range are ignored.
                position = position - listView.getHeaderViewsCount();

                if (position >= 0 && position < adapter.getItemCount()) {
                    Lecture item = lectures.get(position);
                    ActivityUtils.toLectureEpisodeList(getActivity(), item);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created here. The click listener reads these fields only when a
        // row is tapped. lectures mirrors the adapter's order so the click position indexes both.
        lectures = new ArrayList<Lecture>();
        adapter = new LectureAllAdapter(getFbActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData(0);
    }

    /**
     * append false clears both collections first. The empty tip, chosen by the subclass, appears
     * only when the adapter is empty afterward.
     */
    private void updateData(List<Lecture> datas, boolean append) {
        if (!append) {
            adapter.clear();
            lectures.clear();
        }
        lectures.addAll(datas);
        adapter.appendItems(datas);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            showEmptyView(getString(getEmptyTip()));
        }
    }

    private void loadData(final int page) {
        dismissEmptyView();
        listView.setLoading(true);
        // Hides the empty view and shows the loading state. The reply handlers use the captured
        // page to choose between replacing and appending.
        new GetMyLectureListApi(100, mStatus, page) {
            @Override
            protected void onSuccess(List<Lecture> data) {
                // Replies arriving after the fragment left its activity are dropped.
                if (!isAdded()) {
                    return;
                }
                listView.setLoading(false);
                // Fewer than 20 lectures ends paging. A full first page installs the listener,
                // also on a later start whose list still holds the old items. It reads nextPage at
                // call time, so it also serves later pages.
                if (data.size() < 20) {
                    listView.hideLoadMore();
                } else {
                    if (page == 0) {
                        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                loadData(nextPage);
                            }
                        });
                    }
                }
                // Page 0 replaces the rows and later pages append. nextPage only advances on
                // success, so a failed page is requested again on the next load-more.
                updateData(data, page > 0);
                nextPage = page + 1;
            }

            @Override
            protected void onFailed(ApiException e) {
                // Logged before the attachment check, so failures after detaching are still
                // recorded.
                L.e(this, e);
                if (!isAdded()) {
                    return;
                }
                UIUtils.toast(getFbActivity(), R.string.tip_load_failed_server_error);
                // With no rows, the failure tip is shown and load-more is hidden. With rows, they
                // stay and only the loading state ends.
                if (adapter.getItemCount() == 0) {
                    listView.hideLoadMore();
                    showEmptyView(getString(R.string.empty_tip_failed));
                } else {
                    listView.setLoading(false);
                }
            }
        }.call(getFbActivity());
    }

    /**
     * Default empty message. Each status subclass returns its own.
     */
    protected int getEmptyTip() {
        return R.string.tip_empty_episodes;
    }
}
