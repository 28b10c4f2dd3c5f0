/*
 * Shows all of one teacher's replay episodes as a paged list. onCreate reads the teacher id from
 * the launching intent, attaches an adapter of TeacherEpisode items to the load-more list and
 * requests page 0. loadData calls TeacherEpisodeApi and, on success, appends the page and decides
 * whether more pages exist. renderList then switches between the empty view and the list. The
 * adapter and currPage are shared by these callbacks, so loadData can run only after onCreate has
 * created the adapter.
 */
package com.vallenix.truman.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.truman.api.TeacherEpisodeApi;
import com.vallenix.truman.data.TeacherEpisode;
import com.vallenix.truman.ui.adapter.TeacherEpisodeView;

import java.util.ArrayList;

/**
 * 老师的所有回放列表
 */
public class TeacherEpisodeListActivity extends BaseActivity {

    /**
     * Intent extra holding the teacher id; a missing extra reads as 0, which onCreate rejects.
     */
    public static final String KEY_TEACHER_ID = "teacher";

    @ViewId(R.id.main_container)
    ViewGroup container;
    @ViewId(R.id.title_bar)
    BackBar titleBar;
    @ViewId(R.id.episode_list)
    ListViewWithLoadMore listView;

    private int teacherId;
    /**
     * Index of the last page that came back full; the load-more listener asks for currPage + 1.
     */
    private int currPage;
    private InnerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_episode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.episode_teacher_title);
        teacherId = getIntent().getIntExtra(KEY_TEACHER_ID, 0);

        // 0 is the getIntExtra default, so a launch without the extra shows an error toast and
        // closes the screen before any request is made.
        if (teacherId == 0) {
            Toast.makeText(this, R.string.illegal_call, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        adapter = new InnerAdapter(getBaseContext());
        adapter.appendItems(new ArrayList<TeacherEpisode>());
        listView.setAdapter(adapter);

        loadData(0);
    }

    private void loadData(final int page) {
        listView.setLoading(true);
        new TeacherEpisodeApi(teacherId, page) {
            @Override
            protected void onSuccess(TeacherEpisodeApi.ApiResult data) {
                super.onSuccess(data);
                if (data == null || data.getList() == null) {
                    // no value
                    listView.hideLoadMore();
                } else {
                    // A page shorter than 20 items is taken as the last one, and load more is
                    // hidden. For example, page 0 with 20 items keeps load more and records
                    // currPage = 0; a following page 1 with 7 items appends them and hides load
                    // more.
                    if (data.getList().size() < 20) {
                        listView.hideLoadMore();
                        adapter.appendItems(data.getList());
                    } else {
                        adapter.appendItems(data.getList());
                        listView.setLoading(false);
                        // Set only after a full page, so after a failed request currPage is
                        // unchanged and the next load-more asks for the same page again.
                        currPage = page;
                        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                loadData(currPage + 1);
                            }
                        });
                    }
                }

                // Runs after every success, including null data, so an empty first page shows the
                // empty view.
                renderList();
            }

            @Override
            protected void onFailed(ApiException apiException) {
                super.onFailed(apiException);
                // A failure only ends the loading state; the list contents and the empty view are
                // left as they were.
                listView.setLoading(false);
            }
        }.call(getActivity());
    }

    private void renderList() {
        if (adapter.getItemCount() == 0) {
            UIUtils.showEmptyView(container, getText(R.string.episode_teacher_empty));
        } else {
            UIUtils.dismissEmptyView(container);
            adapter.notifyDataSetChanged();
        }
    }

    public class InnerAdapter extends FbListAdapter<TeacherEpisode> {
        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_teacher_episode;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // Each row is a new TeacherEpisodeView built on the activity; bindView casts it back
            // and renders the item at its position.
            return new TeacherEpisodeView(TeacherEpisodeListActivity.this.getActivity());
        }

        @Override
        protected void bindView(int position, View view) {
            ((TeacherEpisodeView) view).render(getItem(position));
        }
    }
}
