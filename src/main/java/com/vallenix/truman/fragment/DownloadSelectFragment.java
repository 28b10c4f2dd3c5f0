/*
 * Presents a list of episodes the user can tick and send to the download runtime. The episodes
 * arrive in the arguments bundle, and onCreate wraps each one in a DataItem, marking it when the
 * database already holds a download row for it and the current user. Each checkbox change goes
 * through checkboxListener, which recounts the ticked items and enables or disables the download
 * button. A button press checks network state first and may route through a dialog before
 * startDownload runs. show and hide touch no views themselves; they only call the host's Listener,
 * which decides what is displayed.
 */
package com.vallenix.truman.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.ui.adapter.EpisodeDownloadItemView;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;

public class DownloadSelectFragment extends BaseFragment{

    /**
     * Bundle key under which newInstance stores the episode list and onCreate reads it back.
     */
    private static final String KEY_EPISODES = "episodes";

    @ViewId(R.id.download_select_titlebar)
    private BackAndFinishBar titleBar;

    @ViewId(R.id.download_select_list)
    private ListView downloadList;

    @ViewId(R.id.download_select_btn)
    private Button downloadBtn;

    private InnerAdapter adapter;
    /**
     * One item per episode, in the same order as episodes; the adapter renders these and
     * startDownload reads their checked flags.
     */
    private ArrayList<EpisodeDownloadItemView.DataItem> downloadItems;

    /**
     * Number of ticked items; renderDownloadBtn enables the button only when this is non-zero.
     */
    private int selectedCount = 0;

    private ArrayList<Episode> episodes;
    private Listener listener;

    /**
     * Recounts from scratch on every change, so the count always equals the number of ticked
     * items. For example, 3 of 5 ticked gives 3, and unticking one gives 2.
     */
    private EpisodeDownloadItemView.StatusListener checkboxListener = new EpisodeDownloadItemView.StatusListener() {
        @Override
        public void onStatusChanged(EpisodeDownloadItemView view) {
            selectedCount = 0;
            for (EpisodeDownloadItemView.DataItem item : downloadItems) {
                if (item.isChecked()) {
                    selectedCount++;
                }
            }
            renderDownloadBtn();
        }
    };

    /**
     * Passes the episodes through setArguments rather than a constructor, so Android can rebuild
     * the fragment with the same list.
     */
    public static DownloadSelectFragment newInstance(ArrayList<Episode> episodes) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_EPISODES, episodes);
        DownloadSelectFragment fragment = new DownloadSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            episodes = args.getParcelableArrayList(KEY_EPISODES);
        }

        int uid;
        try {
            uid = UserLogic.getInstance().getUserId();
        } catch (NotLoginException e) {
            e.printStackTrace();
            return;
        }
        // Row lookups below are scoped to this uid, so another user's download of the same episode
        // does not mark the item.
        RuntimeExceptionDao<EpisodeDownloadBean, Integer> downloadDao = DbHelper.createDao(EpisodeDownloadBean.class);

        downloadItems = new ArrayList<EpisodeDownloadItemView.DataItem>();
        for (Episode e : episodes) {
            EpisodeDownloadItemView.DataItem item = new EpisodeDownloadItemView.DataItem(e);
            EpisodeDownloadBean downloadInfo = null;
            try {
                // Takes the first row matching both episode id and uid; on SQLException
                // downloadInfo stays null and the item keeps its default status.
                downloadInfo = downloadDao.queryBuilder().where().eq("episodeId", e.getId()).and().eq("uid", uid).queryForFirst();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            if (downloadInfo != null) {
                // 已经开始下载
                item.setStatus(2);
            }
            downloadItems.add(item);
        }
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donwload_select, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();

        titleBar.setDelegate(new BackAndFinishBar.BackAndFinishBarDelegate(){
            @Override
            public void onRightClick() {
            }

            // The host's onPrepareClose gets the first chance; only when it returns false does the
            // fragment hide itself. The click is reported as consumed either way.
            @Override
            public boolean onLeftClick() {
                boolean handled = false;
                if (listener != null) {
                    handled = listener.onPrepareClose();
                }
                if (!handled) {
                    hide();
                }
                return true;
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network shows an OK-only dialog. Network without Wi-Fi shows a dialog that
                // can still download via startDownload(true). Wi-Fi downloads directly with
                // forceNoWifi false.
                if (!DeviceConfig.getInstance().isNetworkAvailable()){
                    NoNetworkDialog dialog = new NoNetworkDialog(getActivity());
                    dialog.show();
                } else if (!DeviceConfig.getInstance().isWifiAvailable()) {
                    NoWifiDialog dialog = new NoWifiDialog(getActivity());
                    dialog.show();
                } else {
                    startDownload(false);
                }
            }
        });

        adapter = new InnerAdapter(getActivity());
        adapter.setItems(downloadItems);
        downloadList.setAdapter(adapter);
        // selectedCount is 0 here, so the button starts disabled until a box is ticked.
        renderDownloadBtn();
        updateList();
    }

    /**
     * Only ticked items are sent to the runtime; each gets status 1 before its download starts.
     * With 2 of 4 ticked, two downloads start and the toast shows 2. The list is then refreshed
     * and the host is asked to hide.
     */
    public void startDownload(boolean forceNoWifi) {
        int downloadCount = 0;
        for (int i = 0; i < downloadItems.size(); i++) {
            EpisodeDownloadItemView.DataItem item = downloadItems.get(i);
            if (item.isChecked()) {
                item.setStatus(1);
                ((UniRuntime)UniRuntime.getInstance()).startDownload(item.getEpisode(), forceNoWifi);
                downloadCount++;
            }
        }
        Toast.makeText(getActivity(), getString(R.string.download_selected_tip, downloadCount), Toast.LENGTH_LONG).show();
        updateList();

        hide();
    }

    @Override
    public void onStart() {
        super.onStart();
        MobclickAgent.onEvent(getActivity(), "episode_list_download");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only notifies the host; making the fragment visible is left to the Listener.
     */
    public void show() {
        if (listener != null) {
            listener.afterShow();
        }
    }

    public void hide() {
        if (listener != null) {
            listener.afterHide();
        }
    }

    private void updateList() {
        adapter.setItems(downloadItems);
        adapter.notifyDataSetChanged();
    }

    public void renderDownloadBtn() {
        if (selectedCount == 0) {
            downloadBtn.setEnabled(false);
        } else {
            downloadBtn.setEnabled(true);
        }
    }

    /**
     * Non-static because its positive button calls the enclosing fragment's startDownload with
     * forceNoWifi true.
     */
    private class NoWifiDialog extends AlertDialog {
        protected NoWifiDialog(Context context) {
            super(context);
            setMessage(context.getString(R.string.download_no_wifi));
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.download_no_wifi_download), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startDownload(true);
                }
            });
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(com.vallenix.pdfrender.R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Only informs the user; its single button just dismisses, and no download starts.
     */
    private static class NoNetworkDialog extends AlertDialog {
        protected NoNetworkDialog(Context context) {
            super(context);
            setMessage(context.getString(R.string.network_not_available));
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                }
            });
        }
    }
    public class InnerAdapter extends FbListAdapter<EpisodeDownloadItemView.DataItem> {
        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_episode;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            EpisodeDownloadItemView view = new EpisodeDownloadItemView(getActivity());
            // Each new row reports checkbox changes to this fragment so selectedCount stays
            // current.
            view.setStatusListener(checkboxListener);
            return view;
        }

        @Override
        protected void bindView(int position, View view) {
            EpisodeDownloadItemView v = (EpisodeDownloadItemView)view;
            // Re-attached on every bind, so a recycled row still reports to this fragment's
            // listener.
            v.setStatusListener(checkboxListener);
            EpisodeDownloadItemView.DataItem item = getItem(position);
            v.render(item);
        }
    }
    /**
     * Host callbacks. onPrepareClose returns true when the host handled the back press itself,
     * which suppresses hide().
     */
    public interface Listener {
        void afterShow();
        void afterHide();
        boolean onPrepareClose();
    }
}
