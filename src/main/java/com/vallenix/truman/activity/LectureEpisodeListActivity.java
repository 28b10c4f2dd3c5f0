/*
 * Shows the episodes of one lecture, passed in the launch intent, split into a live tab and a
 * replay tab. Selecting a tab resets the list and calls the episode list API with that tab's
 * filter. A response is applied only if the filter is still the same, and then updateData
 * refreshes the shared episodes list, the adapter and the count text. On the replay tab, per-user
 * download states read from the local database and from local download broadcasts are kept in
 * downloadStatusMap, which the adapter reads when binding rows. A hidden download selection
 * fragment is added on first toggle and then shown or hidden, and isDownloadVisible tracks it so
 * Back closes it first.
 */
package com.vallenix.truman.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.GetLectureEpisodeListApi;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.fragment.DownloadSelectFragment;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.ui.adapter.EpisodeItemView;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LectureEpisodeListActivity extends BaseActivity {
    private static final String TAG = LectureEpisodeListActivity.class.getSimpleName();

    /**
     * Filter values sent to the episode API and compared against filter to pick the tab state,
     * empty text, count text and whether download states are shown.
     */
    private static final String LIVE_FILTER = "live";
    private static final String REPLAY_FILTER = "replay";

    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;

    @ViewId(R.id.lecture_header)
    private View lectureHeaderView;

    @ViewId(R.id.list_wrapper)
    private ViewGroup listWrapperView;

    @ViewId(R.id.lecture_name)
    private TextView lectureNameView;

    @ViewId(R.id.lecture_status)
    private TextView lectureStatusView;

    @ViewId(R.id.count_text)
    private TextView countView;

    @ViewId(R.id.list_view)
    private ListViewWithLoadMore listView;

    @ViewId(R.id.live_tab)
    private TextView liveTab;

    @ViewId(R.id.replay_tab)
    private TextView replayTab;

    @ViewId(R.id.live_underline)
    private View liveUnderlineView;

    @ViewId(R.id.replay_underline)
    private View replayUnderlineView;

    @ViewId(R.id.download_area)
    private View downloadArea;

    @ViewId(R.id.download_container)
    private View downloadContainer;

    @ViewId(R.id.download_select_guide)
    private View guideView;
    /**
     * Created lazily by downloadToggle; showDownload and hideDownload rely on it and
     * fragmentManager already being set.
     */
    private DownloadSelectFragment downloadFragment;
    private FragmentManager fragmentManager;
    /**
     * Mirrors whether the download fragment is shown; onBackPressed and downloadToggle branch on
     * it.
     */
    private boolean isDownloadVisible = false;

    /**
     * Sent unchanged to the episode list API together with lectureId and the current filter.
     */
    private int courseId = 100;
    private int lectureId;
    private String lectureName;
    private String lecturePlayStatusText;
    private InnerAdapter adapter;
    /**
     * Holds the same rows as the adapter, in the same order, so click positions can index it
     * directly; it is also passed to the download fragment when that fragment is created.
     */
    protected ArrayList<Episode> episodes;
    /**
     * Maps episode id to a stored download status for the current user; rebuilt from the database
     * on each updateData and patched by downloadReceiver.
     */
    protected ConcurrentHashMap<Integer, Integer> downloadStatusMap;
    private Lecture lecture;

    /**
     * The current tab; each load captures it so that late responses for the other tab can be
     * discarded.
     */
    private String filter = LIVE_FILTER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        // readIntent calls finish when the intent carries no usable lecture, so setup stops here,
        // as lecture would be null below.
        if (isFinishing()) {
            return;
        }

        episodes = new ArrayList<Episode>();
        downloadStatusMap = new ConcurrentHashMap<Integer, Integer>();

        adapter = new InnerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position includes header rows; subtracting them maps it onto
                // episodes, and the range check drops header and footer clicks, e.g. with one
                // header, position 0 becomes -1 and is ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                Episode episode = episodes.get(position);
                int status = episode.getStatus();
                // Status 1 opens the live room, status 3 opens offline playback and logs a replay
                // event, and any other status shows the enter-room error dialog.
                if (status == 1) {
                    ActivityUtils.toLive(mContextDelegate.getActivity(), episode.getId());
                } else if (status == 3) {
                    ActivityUtils.toOfflinePlay(episode.getId());
                    MobclickAgent.onEvent(getActivity(), "replay");
                } else {
                    mContextDelegate.showDialog(EnterRoomErrorAlertDialog.class);
                }
            }
        });

        // The title bar and header take the lecture title and the status text prepared in
        // readIntent.
        titleBar.setTitle(lectureName);
        lectureNameView.setText(lectureName);
        lectureStatusView.setText(lecturePlayStatusText);

        // Any touch on the download guide hides it; returning false leaves the event unconsumed by
        // this listener.
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guideView.setVisibility(View.GONE);
                return false;
            }
        });

        // Local download broadcasts update downloadStatusMap; both receivers are unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.download.add");
        intentFilter.addAction("action.download.success");
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(downloadReceiver, intentFilter);

        IntentFilter materialIntentFilter = new IntentFilter();
        materialIntentFilter.addAction("action.download.material.succ");
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(materialReciever, materialIntentFilter);

        // The opposite filter is set first so that the tab handler performs the switch and loads data
        if (Lecture.PLAY_STATUS_FINISHED == lecture.getPlayStatus()) {
            filter = LIVE_FILTER;
            replayTabClicked(replayTab);
        } else {
            filter = REPLAY_FILTER;
            liveTabClicked(liveTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a list view event each time the screen returns to the foreground.
        MobclickAgent.onEvent(getActivity(), "episode_list");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open download panel instead of leaving the screen.
        if (isDownloadVisible) {
            MobclickAgent.onEvent(getActivity(), "cancle_downling");
            hideDownload();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(materialReciever);
    }

    protected void readIntent() {
        // The lecture must be a parcelable extra with a non-negative id; otherwise the activity
        // finishes and onCreate stops.
        lecture = getIntent().getParcelableExtra("lecture");
        if (lecture == null || lecture.getId() < 0) {
            finish();
            return;
        }
        lectureId = lecture.getId();
        lectureName = lecture.getTitle();
        // Status text comes from a separate int extra defaulting to 0: 0, 1 and 2 pick the
        // not-ready, playing and finished strings, and any other value picks the expired string.
        // The tab chosen in onCreate uses lecture.getPlayStatus() instead.
        int lecturePlayStatus = getIntent().getIntExtra("lecture_play_status", 0);
        if (lecturePlayStatus == 0) {
            lecturePlayStatusText = getString(R.string.lecture_status_not_ready);
        } else if (lecturePlayStatus == 1) {
            lecturePlayStatusText = getString(R.string.lecture_status_playing);
        } else if (lecturePlayStatus == 2) {
            lecturePlayStatusText = getString(R.string.lecture_status_finished);
        } else {
            lecturePlayStatusText = getString(R.string.lecture_status_expired);
        }

    }

    public void downloadToggle(View view) {
        MobclickAgent.onEvent(getActivity(), "mine_lecture_download");
        // On first use the fragment is built from the current episodes and added hidden into
        // download_container, so the show or hide below always has a fragment to act on.
        if (downloadFragment == null) {
            downloadFragment = DownloadSelectFragment.newInstance(episodes);
            downloadFragment.setListener(new DownloadSelectFragment.Listener() {
                @Override
                public boolean onPrepareClose() {
                    return false;
                }

                @Override
                public void afterShow() {

                }

                // afterHide routes closing through hideDownload, so the flag and the container
                // visibility follow the fragment.
                @Override
                public void afterHide() {
                    hideDownload();
                }
            });
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.download_container, downloadFragment);
            ft.hide(downloadFragment);
            // commitAllowingStateLoss lets the transaction commit even after state has been saved,
            // at the cost of losing it if the activity is restored.
            ft.commitAllowingStateLoss();
        }
        if (isDownloadVisible) {
            hideDownload();
        } else {
            showDownload();
        }
    }

    private void showDownload() {
        isDownloadVisible = true;
        // The container is made visible along with the fragment, so the panel takes space only
        // while shown.
        this.downloadContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(downloadFragment);
        ft.commitAllowingStateLoss();
    }

    private void hideDownload() {
        isDownloadVisible = false;
        this.downloadContainer.setVisibility(View.GONE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(downloadFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * append false replaces all rows; loadData always passes false, so each response replaces the
     * list.
     */
    private void updateData(List<Episode> datas, boolean append) {
        if (!append) {
            adapter.clear();
            episodes.clear();
        }

        // Download states are loaded before rows reach the adapter so the refresh below binds with
        // current states.
        loadDownloadStatus(datas);

        episodes.addAll(datas);
        adapter.appendItems(datas);
        adapter.notifyDataSetChanged();

        // Only the size of this batch is checked, so an empty batch shows the tab-specific empty
        // tip; the count text also uses this batch size, e.g. 5 replay episodes format the replay
        // template with 5.
        if (datas.size() == 0) {
            int emptyStrId = R.string.tip_empty_episodes;
            if (LIVE_FILTER.equals(filter)) {
                emptyStrId = R.string.lecture_live_empty_tip;
            } else if (REPLAY_FILTER.equals(filter)) {
                emptyStrId = R.string.lecture_replay_empty_tip;
            }
            UIUtils.showEmptyView(listWrapperView, getString(emptyStrId));
        }

        String numberTpl;
        if (LIVE_FILTER.equals(filter)) {
            numberTpl = getString(R.string.episode_live_number);
        } else {
            numberTpl = getString(R.string.episode_replay_number);
        }
        countView.setText(String.format(numberTpl, datas.size()));
    }

    private void loadDownloadStatus(List<Episode> datas) {
        try {
            int currUid = UserLogic.getInstance().getUserId();
            // Builds one unique id per episode from the user id and episode id, then queries all
            // matching rows with a single IN clause on _id.
            RuntimeExceptionDao<EpisodeDownloadBean, Integer> dao = DbHelper.createDao(EpisodeDownloadBean.class);
            ArrayList<String> uidEpisodeids = new ArrayList<String>();
            for (Episode item : datas) {
                uidEpisodeids.add(EpisodeDownloadBean.composeUniqueId(currUid, item.getId()));
            }

            List<EpisodeDownloadBean> downloadBeans = dao.queryBuilder().where().in("_id", uidEpisodeids).query();
            // The map is cleared only after the query succeeds; if the user is not logged in or
            // the query fails, the exception is printed and the previous map is kept.
            downloadStatusMap.clear();
            for (EpisodeDownloadBean item : downloadBeans) {
                // Keyed by episode id, not the composite id, which is what bindView and
                // downloadReceiver look up.
                downloadStatusMap.put(item.getEpisodeId(), item.getStatus());
            }
        } catch (NotLoginException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadData(int page) {
        // Clears any empty view and shows the loading state; on the replay tab the download button
        // is disabled until the list arrives.
        UIUtils.dismissEmptyView(listWrapperView);
        listView.setLoading(true);
        if (REPLAY_FILTER.equals(filter)) {
            downloadArea.setEnabled(false);
        }
        // The filter at request time is captured so that both callbacks ignore responses once the
        // user has switched tabs.
        final String requestFilter = filter;
        new GetLectureEpisodeListApi(courseId, lectureId, filter) {
            @Override
            protected void onSuccess(List<Episode> episodeList) {
                if (!requestFilter.equals(LectureEpisodeListActivity.this.filter)) {
                    return;
                }
                listView.setLoading(false);
                listView.hideLoadMore();
                updateData(episodeList, false);
                if (REPLAY_FILTER.equals(filter)) {
                    downloadArea.setEnabled(true);
                }
            }

            // The error is logged whatever the tab; with no rows the load-more view is hidden,
            // otherwise only the loading state is cleared.
            @Override
            protected void onFailed(ApiException exception) {
                L.e(this, exception);
                if (!requestFilter.equals(LectureEpisodeListActivity.this.filter)) {
                    return;
                }
                UIUtils.toast(mContextDelegate.getActivity(), R.string.tip_load_failed_server_error);
                if (adapter.getItemCount() == 0) {
                    listView.hideLoadMore();
                } else {
                    listView.setLoading(false);
                }
            }
        }.call(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_episode_list;
    }

    protected class InnerAdapter extends FbListAdapter<Episode> {
        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // A fresh EpisodeItemView is created for each new row view.
            return new EpisodeItemView(LectureEpisodeListActivity.this.getActivity());
        }

        @Override
        protected void bindView(int position, View view) {
            EpisodeItemView itemView = (EpisodeItemView) view;
            // Rows default to idle; a stored status is used only on the replay tab and only when
            // the map has an entry for this episode.
            int downloadStatus = EpisodeDownloadBean.STATUS_IDLE;
            Episode episode = getItem(position);
            if (REPLAY_FILTER.equals(filter) && downloadStatusMap.containsKey(episode.getId())) {
                downloadStatus = downloadStatusMap.get(episode.getId());
            }
            itemView.renderEpisode(getItem(position), downloadStatus);
        }

        @Override
        protected int getReuseId() {
            return R.id.adapter_episode;
        }
    }

    /**
     * Shown by the list click handler for episodes whose status is neither 1 nor 3.
     */
    public static class EnterRoomErrorAlertDialog extends FbAlertDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.list_enter_room_error);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }

    public void liveTabClicked(View view) {
        MobclickAgent.onEvent(getActivity(), "lecture_live_list");
        // The guard makes repeat taps on the selected tab a no-op apart from the analytics event.
        if (!filter.equals(LIVE_FILTER)) {
            liveTab.setSelected(true);
            replayTab.setSelected(false);
            liveUnderlineView.setSelected(true);
            replayUnderlineView.setSelected(false);
            // Download controls and the guide are hidden on the live tab, and the count text is
            // cleared until the new response sets it.
            downloadArea.setVisibility(View.INVISIBLE);
            countView.setText("");
            guideView.setVisibility(View.GONE);
            filter = LIVE_FILTER;
            reloadData();
            MobclickAgent.onEvent(getActivity(), "episode_list_live");
        }
    }

    public void replayTabClicked(View view) {
        MobclickAgent.onEvent(getActivity(), "lecture_replay_list");
        if (!filter.equals(REPLAY_FILTER)) {
            liveTab.setSelected(false);
            replayTab.setSelected(true);
            liveUnderlineView.setSelected(false);
            replayUnderlineView.setSelected(true);
            downloadArea.setVisibility(View.VISIBLE);
            countView.setText("");
            // The download guide shows only the first time the replay tab opens; the flag is
            // stored right away, so it will not show again even if this load fails.
            if (getDataSource().getPrefStore().isTipShowed("guide.download")) {
                this.guideView.setVisibility(View.GONE);
            } else {
                this.guideView.setVisibility(View.VISIBLE);
                getDataSource().getPrefStore().setTipShowed("guide.download");
            }
            filter = REPLAY_FILTER;
            reloadData();
            MobclickAgent.onEvent(getActivity(), "episode_list_replay");
        }
    }

    private void reloadData() {
        // Clears both lists together so that episodes and adapter rows stay aligned, and redraws
        // empty before requesting page 0.
        episodes.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        loadData(0);
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id defaults to 0. A success marks the episode with status 2 and an add
            // with status 1, then rows are redrawn; bindView shows the status only on the replay
            // tab.
            int episodeId = intent.getIntExtra("key.episode.id", 0);
            if ("action.download.success".equals(intent.getAction())) {
                if (downloadStatusMap.containsKey(episodeId)) {
                    downloadStatusMap.remove(episodeId);
                }
                downloadStatusMap.put(episodeId, 2);
                adapter.notifyDataSetChanged();
            } else if ("action.download.add".equals(intent.getAction())) {
                if (downloadStatusMap.containsKey(episodeId)) {
                    downloadStatusMap.remove(episodeId);
                }
                downloadStatusMap.put(episodeId, 1);
                adapter.notifyDataSetChanged();
            }

        }
    };

    BroadcastReceiver materialReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Material download events change no local state and only trigger a redraw of the
            // rows.
            if ("action.download.material.add".equals(intent.getAction()) || "action.download.material.fail".equals(intent.getAction()) || "action.download.material.succ".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }

        }
    };
}
