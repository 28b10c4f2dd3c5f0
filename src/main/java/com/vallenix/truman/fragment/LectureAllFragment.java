/*
 * Shows a paged list of lectures with load-more paging. onActivityCreated first fills the list
 * from the cached "lecture.all" result, then requests page 0 from the server. A page-0 response
 * replaces the list and later pages append to it. The load-more listener is installed only when a
 * full page of 20 arrives, and nextPage records which page it will fetch. The destory flag set in
 * onDestroy makes the API callbacks ignore responses that arrive after the fragment is gone.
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
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.GetLectureListApi;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.ui.adapter.LectureAllAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LectureAllFragment extends BaseFragment {

    @ViewId(R.id.list_view)
    private ListViewWithLoadMore listView;

    private LectureAllAdapter adapter;
    /**
     * Kept in step with the adapter's items by updateData, so a click index into the adapter can
     * be read from this list.
     */
    protected List<Lecture> lectures;
    
    //下次加载的页码
    private int nextPage = 0;
    private boolean destory = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        destory = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lectures = new ArrayList<Lecture>();
        adapter = new LectureAllAdapter(getFbActivity());
        listView.setAdapter(adapter);
        
        TypeToken<List<Lecture>> typeToken = new TypeToken<List<Lecture>>() {};
        // Cached results are shown first so the list isn't empty while page 0 loads; the fetch
        // below then replaces them.
        List<Lecture> cacheLectures = ApiCacheLogic.getInstance().getList("lecture.all", typeToken, true);
        if (cacheLectures != null && cacheLectures.size() > 0) {
            updateData(cacheLectures, false);
        }
        
        loadData(0);
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lecture_list_fragment, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Removes list headers from the position. With one header, position 1 gives index
                // 0; a click on a header gives a negative index and is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < adapter.getItemCount()) {
                    Lecture data = lectures.get(index);
                    ActivityUtils.toLectureDetail(mContextDelegate.getActivity(), data, "lecture");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destory = true;
    }

    
    /**
     * append false clears both the adapter and the lectures list before adding, so they stay
     * aligned. An empty result with nothing kept shows the empty view.
     */
    private void updateData(List<Lecture> datas, boolean append) {
        if (!append) {
            adapter.clear();
            lectures.clear();
        }
        if (datas != null) {
            lectures.addAll(datas);
            adapter.appendItems(datas);
        }
        adapter.notifyDataSetChanged();
        if (adapter.getCount()==0) {
        	showEmptyView(getString(R.string.tip_empty_episodes));
        }
    }

    private void loadData(final int page) {
        listView.setLoading(true);
        
        new GetLectureListApi(page) {

            @Override
            protected void onSuccess(List<Lecture> lectures) {
                if (destory) {
                    return;
                }
                listView.setLoading(false);
                // Fewer than 20 lectures means the last page, so load-more is hidden. A full page
                // of 20 installs a listener that fetches nextPage.
                if (lectures.size() < 20) {
                    listView.hideLoadMore();
                } else {
                    listView.setOnLoadMoreListener(new OnLoadMoreListener() {

                        @Override
                        public void onLoadMore() {
                            loadData(nextPage);
                        }
                    });
                }
                // Page 0 replaces content, including cached items; higher pages append. For
                // example, page 0 then page 1 gives 20 lectures followed by the page-1 lectures.
                boolean append = (page > 0 ? true : false);
                updateData(lectures, append);

                nextPage = (page + 1);
            }

            @Override
            protected void onFailed(ApiException ex) {
                L.e(this, ex);
                if (destory) {
                    return;
                }
                // With nothing on screen, a failure shows the failure empty view; otherwise only
                // the loading state is cleared and the existing items stay.
                UIUtils.toast(getFbActivity(), R.string.tip_load_failed_server_error);
                if (adapter.getItemCount() == 0) {
                    listView.hideLoadMore();
                    showEmptyView(getString(R.string.empty_tip_failed));
                } else {
                    listView.setLoading(false);
                }
            }
        }.call(getFbActivity());
    }
}
