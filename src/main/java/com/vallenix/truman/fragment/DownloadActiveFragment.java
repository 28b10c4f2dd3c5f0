/*
 * Shows the current user's unfinished episode downloads and keeps them live. Each resume rebuilds
 * the item list from the download table plus on-disk chunk sizes, then registers a local broadcast
 * receiver whose add, progress, state and success events edit that same list; pause unregisters
 * it. Start, pause and delete requests from row buttons or the context menu go to the runtime
 * first and then patch the matching item locally. Every change ends in updateList, which hands the
 * list to the adapter and toggles the empty view.
 */
package com.vallenix.truman.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.constant.MenuConst;
import com.vallenix.truman.constant.UIConst;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.logic.download.episode.EpisodeDownloadManager;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.ui.adapter.DownloadAdapter;
import com.vallenix.truman.ui.adapter.DownloadItemView.DownloadItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadActiveFragment extends BaseFragment {

	private static final String TAG = "DownloadActiveFragment";
	@ViewId(R.id.list_load_more)
	private ListViewWithLoadMore listView;
	/**
	 * List shown by the adapter; loadDownloadData replaces it with a new instance, so the adapter
	 * sees the new one only after updateList calls setItems again.
	 */
	private LinkedList<DownloadItem> downloadItems;
	private DownloadAdapter adapter;
	private RuntimeExceptionDao<EpisodeDownloadBean, Integer> downloadDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(TAG, "onResume");
		downloadDao = DbHelper.createDao(EpisodeDownloadBean.class);
	}

	@Override
	protected View innerCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Row buttons use the same helpers as the context menu; here start and pause log an
		// analytics event, delete does not.
		adapter = new DownloadAdapter(getActivity(),
				new DownloadAdapter.Listener() {

					@Override
					public void start(int episodeId) {
						startDownload(episodeId);
						MobclickAgent.onEvent(getActivity(),
								"download_active_click_start");
					}

					@Override
					public void pause(int episodeId) {
						pauseDownload(episodeId);
						MobclickAgent.onEvent(getActivity(),
								"download_active_click_pause");
					}

					@Override
					public void delete(int episodeId) {
						deleteDownload(episodeId);
					}
				});

		downloadItems = new LinkedList<DownloadItem>();
		adapter.setItems(downloadItems);
		listView.setAdapter(adapter);
		listView.setLoading(false);
		listView.hideLoadMore();
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Running (1) or waiting (3) rows offer pause, paused (0) rows offer start, any
				// other status gets neither; delete is always added, ordered after the state item.
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				DownloadItem data = (DownloadItem) listView
						.getItemAtPosition(position);
				// status 1: running, 3: waiting, 0: paused
				if (1 == data.getStatus()
						|| 3 == data
								.getStatus()) {
					menu.add(0, MenuConst.MENU_DOWNLOAD_ACTIVE_PAUSE, 0,
							R.string.menu_item_download_pause);
				} else if (data.getStatus() == 0) {
					menu.add(0, MenuConst.MENU_DOWNLOAD_ACTIVE_START, 0,
							R.string.menu_item_download_start);
				}
				menu.add(0, MenuConst.MENU_DOWNLOAD_ACTIVE_DELETE, 1, R.string.menu_item_delete);
			}
		});
	}

	private void deleteDownload(int episodeId) {
		L.d(TAG, "delete episodeId:" + episodeId);
		((UniRuntime) UniRuntime.getInstance()).deleteDownload(episodeId);
		// Only the first match is removed, and the break right after remove keeps the for-each
		// iterator from throwing a ConcurrentModificationException on its next step.
		for (DownloadItem v : downloadItems) {
			if (v.getEpisodeId() == episodeId) {
				downloadItems.remove(v);
				updateList();
				break;
			}
		}

	}

	private void pauseDownload(int episodeId) {
		L.d(TAG, "pause episodeId:" + episodeId);
		((UniRuntime) UniRuntime.getInstance()).pauseDownload(episodeId);
		// Unlike delete, this loop does not stop at the first match, so every item with the id is
		// set to paused (0) and each one triggers a redraw.
		for (DownloadItem v : downloadItems) {
			if (v.getEpisodeId() == episodeId) {
				v.setStatus(0);
				updateList();
			}
		}
	}

	private void startDownload(int episodeId) {
		L.d(TAG, "start episodeId:" + episodeId);
		((UniRuntime) UniRuntime.getInstance()).startDownload(episodeId);
		for (DownloadItem v : downloadItems) {
			if (v.getEpisodeId() == episodeId) {
				v.setStatus(1);
				updateList();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		// Order matters: loading swaps in a new list, updateList hands it to the adapter, and only
		// then may the receiver edit it; events sent while paused are missed, but this reload
		// reads the table state as it is now.
		loadDownloadData();
		updateList();
		registerDownloadReciever();
		MobclickAgent.onEvent(getActivity(), "download_active");
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d(TAG, "onPause");
		LocalBroadcastManager merger = LocalBroadcastManager
				.getInstance(getActivity());
		// Pairs with the register in onResume, so no broadcast touches the list or views while
		// paused.
		merger.unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// A position past the current list length is not handled and returns false.
		if (menuInfo.position >= listView.getCount()) {
			return false;
		}
		DownloadItem data = (DownloadItem) listView
				.getItemAtPosition(menuInfo.position);
		int episodeId = data.getEpisodeId();

		// Each case logs one analytics event before and one after the action; unknown ids are
		// logged and return false, leaving the item unhandled.
		switch (item.getItemId()) {
		case MenuConst.MENU_DOWNLOAD_ACTIVE_START:
			MobclickAgent.onEvent(getActivity(), "downloading_cancel_pause");
			startDownload(episodeId);
			handled = true;
			MobclickAgent
					.onEvent(getActivity(), "download_active_menu_start");
			break;
		case MenuConst.MENU_DOWNLOAD_ACTIVE_PAUSE:
			MobclickAgent.onEvent(getActivity(), "downloading_pause");
			pauseDownload(episodeId);
			handled = true;
			MobclickAgent.onEvent(getActivity(), "download_active_menu_pause");
			break;
		case MenuConst.MENU_DOWNLOAD_ACTIVE_DELETE:
			MobclickAgent.onEvent(getActivity(), "downloading_delete");
			deleteDownload(episodeId);
			handled = true;
			MobclickAgent.onEvent(getActivity(), "download_active_delete");
			break;
		default:
			L.w(TAG, "Illegal menu item id: " + item.getItemId());
			break;
		}
		return handled;
	}

	private void registerDownloadReciever() {
		// The seven actions the receiver dispatches on; an action handled there but not added here
		// never arrives.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.download.add");
		intentFilter.addAction("action.download.wait");
		intentFilter.addAction("action.download.start");
		intentFilter.addAction("action.download.progress");
		intentFilter.addAction("action.download.error");
		intentFilter.addAction("action.download.success");
		intentFilter.addAction("action.download.stop");
		LocalBroadcastManager merger = LocalBroadcastManager
				.getInstance(getActivity());
		merger.registerReceiver(
				downloadReceiver,
				intentFilter);
	}

	private void loadDownloadData() {
		QueryBuilder<EpisodeDownloadBean, Integer> queryBuilder = downloadDao
				.queryBuilder();
		// Selects records whose stored status is 1 or 0, newest ctime first; each stored status is
		// then replaced by the download manager's live value.
		ArrayList<Integer> condionSet = new ArrayList<Integer>();
		condionSet.add(1);
		condionSet.add(0);
		// Created before the try, so a query or login failure leaves an empty list and the empty
		// view.
		downloadItems = new LinkedList<DownloadItem>();
		try {
			int currUid = UserLogic.getInstance().getUserId();
			List<EpisodeDownloadBean> episodes = queryBuilder
					.orderBy("ctime", false).where().eq("uid", currUid)
					.and().in("status", condionSet).query();
			List<DownloadItem> items = downloadItems;

			for (EpisodeDownloadBean bean : episodes) {
				// Scans the episode's chunk files for the byte count already on disk; a missing SD
				// card is only printed and getSize is still read.
				EpisodeChunkManager ecm = new EpisodeChunkManager(
						bean.getEpisodeId());
				try {
					ecm.scan();
				} catch (NoSdcardException e) {
					e.printStackTrace();
				}
				int status = EpisodeDownloadManager.getInstance().getStatus(
						bean);
				L.d(TAG, String.format("Load data epsodeId:%d, status:%d",
						bean.getEpisodeId(), status));
				bean.setStatus(status);
				DownloadItem item = new DownloadItem(bean);
				item.setDownloadedBytes(ecm.getSize());
				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NotLoginException e) {
			e.printStackTrace();
		}
	}

	private void updateList() {
		if (downloadItems.size() == 0) {
			adapter.setItems(downloadItems);
			adapter.notifyDataSetChanged();
			showEmptyView(getResources().getString(R.string.download_active_no_data));
		} else {
			dismissEmptyView();
			adapter.setItems(downloadItems);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Applies a broadcast state to the first item with the id and zeroes its speed; on start (1)
	 * it reloads meta and keynote info from the table. Ids not in the list are ignored.
	 */
	private void updateStatus(int episodeId, int status) {
		for (DownloadItem item : downloadItems) {
			if (item.getEpisodeId() != episodeId) {
				continue;
			}
			item.setStatus(status);
			item.setSpeed(0);
			if (1 == item.getStatus()) {
				EpisodeDownloadBean downloadBean = DbHelper.queryDownload(downloadDao, episodeId);
				item.setMeta(downloadBean.getMeta());
				item.setKeynoteMetaInfo(downloadBean.getKeynoteMetaInfo());
			}
			updateList();
			break;
		}
	}

	/**
	 * Time of the last throttled redraw; starts at 0, so the first progress event redraws.
	 */
	private long mLastUpdateTime;

	private boolean shouldUpdate() {
		// For example, with an interval of 500 ms and a last redraw at t=1000, a call at t=1400
		// returns false and keeps 1000, while one at t=1600 returns true and stores 1600.
		boolean needUpdate = System.currentTimeMillis() - mLastUpdateTime > UIConst.ADAPTER_UPDATE_MIN_INTERVAL_TIME;
		if (needUpdate) {
			mLastUpdateTime = System.currentTimeMillis();
		}
		return needUpdate;
	}

	// insure reciever is not null
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing id yields 0.
			int episodeId = intent.getIntExtra("key.episode.id", 0);
			
			// ACTION_DOWNLOAD_PROGRESS 的日志太多，忽略。
			if (!"action.download.progress".equals(action)) {
				L.d(TAG, String.format("downloadReceiver action:%s, episodeId:%s", action, episodeId));
			}
			// New downloads start as waiting (3) at the head, matching the newest-first load
			// order; an open context menu is closed because shifted positions would make it act on
			// another row.
			if (action.equals("action.download.add")) {
				EpisodeDownloadBean downloadBean = DbHelper.queryDownload(
						downloadDao, episodeId);
				downloadBean.setStatus(3);
				downloadItems.offerFirst(new DownloadItem(downloadBean));
				getActivity().closeContextMenu();
				updateList();
			} else if (action.equals("action.download.error")) {
				// Error and stop both leave the item paused (0), so its menu offers start again.
				updateStatus(episodeId, 0);
			} else if (action.equals("action.download.progress")) {
				long downloadedBytes = intent.getLongExtra(
						"key.episode.download.downloadedBytes", 0l);
				float speed = intent.getFloatExtra(
						"key.episode.download.speed", 0);
				// Bytes and speed are stored on every event, but the list redraws at most once per
				// throttle interval.
				for (DownloadItem item : downloadItems) {
					if (item.getEpisodeId() == episodeId) {
						item.setDownloadedBytes(downloadedBytes);
						item.setSpeed(speed);
						if (shouldUpdate()) {
							updateList();
						}
						break;
					}
				}
			} else if (action.equals("action.download.success")) {
				// A finished download leaves this list; DownloadEndFragment listens for the same
				// success broadcast to add it there.
				for (DownloadItem item : downloadItems) {
					if (item.getEpisodeId() == episodeId) {
						getActivity().closeContextMenu();
						downloadItems.remove(item);
						updateList();
						break;
					}
				}
			} else if (action.equals("action.download.stop")) {
				updateStatus(episodeId, 0);
			} else if (action.equals("action.download.wait")) {
				updateStatus(episodeId, 3);
			} else if (action.equals("action.download.start")) {
				updateStatus(episodeId, 1);
			}
		}
	};

}
