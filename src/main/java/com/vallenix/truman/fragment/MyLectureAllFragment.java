/*
 * Shows the "all" tab of the user's lectures as a paged list. The list is filled at once from the
 * cached "lecture.mine" list, then page 0 is requested from GetMyLectureListApi on every start,
 * and its reply replaces the rows. Tapping a row sends an analytics event chosen by play status
 * and opens that lecture's episode list; tapping the search view opens lecture search. Local
 * broadcasts toggle the search container. The receiver is registered in onCreate and removed in
 * onDestroy, and the destroy flag turns late API replies into no-ops.
 */
package com.vallenix.truman.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.GetMyLectureListApi;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.ui.adapter.MyLectureAdapter;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyLectureAllFragment extends BaseFragment  {

    @ViewId(R.id.list_load_more)
    private ListViewWithLoadMore listView;
    @ViewId(R.id.searchView)
    private View searchView;
    @ViewId(R.id.search_container)
    private View searchContainer;
    private MyLectureAdapter adapter;
    private ArrayList<Lecture> lectures;
    private int nextPage;
    /**
     * Sent as the status argument of every list request; 0 in this tab.
     */
    protected int mStatus = 0;
    /**
     * Reset to false on each start and set after onDestroy. Both API callbacks check it and return
     * early.
     */
    private boolean destroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction("myLecture.search.show");
        filter.addAction("myLecture.search.hide");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchPageListener, filter);
    }

    /**
     * Works inversely: "myLecture.search.show" hides the container and "myLecture.search.hide"
     * shows it again. Any other action is ignored.
     */
    BroadcastReceiver searchPageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("myLecture.search.show".equals(intent.getAction())){
                searchContainer.setVisibility(View.GONE);
            }else if("myLecture.search.hide".equals(intent.getAction())){
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_lecture_list, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        // lectures mirrors the adapter's items in the same order, so one click position indexes
        // both.
        lectures = new ArrayList<Lecture>();
        adapter = new MyLectureAdapter(getFbActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header count is subtracted so the position indexes lectures. Rows outside
                // the item range, such as headers, are ignored.
                position = position - listView.getHeaderViewsCount();

                if (position >= 0 && position < adapter.getItemCount()) {
                    Lecture item = lectures.get(position);
                    // Only playing, finished and not-ready statuses send an event. Any other
                    // status still opens the episode list.
                    if(Lecture.PLAY_STATUS_PLAYING == item.getPlayStatus()){
                        MobclickAgent.onEvent(getActivity(), "mine_started");
                    }else if(Lecture.PLAY_STATUS_FINISHED == item.getPlayStatus()){
                        MobclickAgent.onEvent(getActivity(), "mine_finished");
                    }else if(item.getPlayStatus() == Lecture.PLAY_STATUS_NOT_READY){
                        MobclickAgent.onEvent(getActivity(), "mine_not_start");
                    }
                    ActivityUtils.toLectureEpisodeList(getActivity(), item);
                }

            }
        });
        TypeToken<List<Lecture>> token = new TypeToken<List<Lecture>>(){};
        // The cached list fills the screen before the network reply. The page-0 reply later
        // replaces these rows because it calls updateData with append set to false.
        List<Lecture> datas = ApiCacheLogic.getInstance().getList("lecture.mine", token, true);
        if (datas != null && datas.size() > 0) {
            updateData(datas, false);
        }
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.toMyLectureSearch(getActivity());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restarted fragment accepts replies again, and every start reloads page 0 from scratch.
        destroy = false;
        loadData(0);
        MobclickAgent.onEvent(getActivity(), "my_lecture_all");
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before super.onDestroy, while getActivity is still used to look
        // up the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchPageListener);
        super.onDestroy();
        destroy = true;
    }

    /**
     * append false clears the adapter and the mirror list first. The empty tip appears only when
     * the adapter holds nothing afterward, for example when page 0 returns no lectures.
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

    /**
     * Hides any empty view and shows the loading state before the request is sent. The reply's
     * page is captured from the page parameter.
     */
    private void loadData(final int page) {
        dismissEmptyView();
        listView.setLoading(true);
        new GetMyLectureListApi(100, mStatus, page) {
            @Override
            protected void onSuccess(List<Lecture> data) {
                if(destroy){
                    return ;
                }
                listView.setLoading(false);
                // A page of fewer than 20 lectures ends paging. A full page installs a listener
                // that reads nextPage when it fires. Example: page 0 returns 20, so nextPage
                // becomes 1 and load-more requests page 1. Page 1 returns 7, so load-more is
                // hidden and the 7 rows are appended.
                if (data.size() < 20) {
                    listView.hideLoadMore();
                } else {
                    listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadData(nextPage);
                        }
                    });
                }
                // Page 0 replaces the list and later pages append to it. nextPage is advanced only
                // after a successful reply.
                updateData(data, page > 0);
                nextPage = page + 1;
            }

            @Override
            protected void onFailed(ApiException e) {
                // The error is logged even when the fragment is already destroyed.
                L.e(this, e);
                if(destroy){
                    return ;
                }
                UIUtils.toast(getFbActivity(), R.string.tip_load_failed_server_error);
                // With no rows, the failure tip replaces the list and load-more is hidden. With
                // rows, they stay and only the loading state ends, so load-more can be retried.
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
     * Hook for the message shown when a load returns no lectures.
     */
    protected int getEmptyTip() {
        return R.string.tip_empty_episodes;
    }
}
