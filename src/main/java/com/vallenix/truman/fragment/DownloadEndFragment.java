/*
 * Shows the current user's download records whose status is 2, newest first, and lets the user
 * play or delete them. The list is loaded once when the activity is created; afterwards it only
 * grows through success broadcasts, received from onStart until onDestroy, and shrinks through the
 * delete menu item. Tapping a row or choosing open passes the episode id to the offline player.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.constant.MenuConst;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.ui.adapter.DownloadAdapter;
import com.vallenix.truman.ui.adapter.DownloadItemView.DownloadItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class DownloadEndFragment extends BaseFragment {
	private static final String TAG = "DownloadEndFragment";
	@ViewId(R.id.list_load_more)
	private ListViewWithLoadMore listView;
	private LinkedList<DownloadItem> downloadItems;
	private DownloadAdapter adapter;

	private RuntimeExceptionDao<EpisodeDownloadBean, Integer> downloadDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(TAG, "onCreate");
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
		L.d(TAG, "onActivityCreated");
		downloadItems = new LinkedList<DownloadItem>();
		// Built without a listener, so rows here have no start, pause or delete callbacks.
		adapter = new DownloadAdapter(getActivity());
		adapter.setItems(downloadItems);
		listView.setAdapter(adapter);
		listView.setLoading(false);
		listView.hideLoadMore();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes header rows from the position so it indexes downloadItems; taps on
				// headers or past the end are ignored.
				position -= listView.getHeaderViewsCount();
				if (position < 0 || position >= adapter.getItemCount()) {
					return;
				}
				DownloadItem item = downloadItems.get(position);
				ActivityUtils.toOfflinePlay(item.getEpisodeId());
				MobclickAgent.onEvent(getActivity(), "offline_play");
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Every row offers open then delete, whatever its state.
				menu.add(0, MenuConst.MENU_DOWNLOAD_END_OPEN, 0, R.string.menu_item_open);
				menu.add(0, MenuConst.MENU_DOWNLOAD_END_DELETE, 1, R.string.menu_item_delete);
			}
		});

		loadData();
		updateList();
	}

	@Override
	public void onStart() {
		super.onStart();

		L.d(TAG, "onStart");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.download.success");
		LocalBroadcastManager merger = LocalBroadcastManager
				.getInstance(getActivity());
		// Listens only for success, the one event that moves a download into this list.
		merger.registerReceiver(downloadReceiver, intentFilter);
		MobclickAgent.onEvent(getActivity(), "download_end");
	}

	private void loadData() {
		QueryBuilder<EpisodeDownloadBean, Integer> queryBuilder = downloadDao.queryBuilder();
		try {
			// Clears the same list instance the adapter already holds, so a query or login failure
			// leaves it empty.
			downloadItems.clear();
			int currUid = UserLogic.getInstance().getUserId();
			List<EpisodeDownloadBean> episodes = queryBuilder
					.orderBy("ctime", false).where().eq("uid", currUid).and()
					.eq("status", 2).query();
			for (EpisodeDownloadBean item : episodes) {
				downloadItems.add(new DownloadItem(item));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NotLoginException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d(TAG, "onDestroy");
		LocalBroadcastManager merger = LocalBroadcastManager
				.getInstance(getActivity());
		// Unregistered only here, so success events still arrive while the fragment is stopped but
		// not yet destroyed.
		merger.unregisterReceiver(downloadReceiver);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handeld = false;
		switch (item.getItemId()) {
		case MenuConst.MENU_DOWNLOAD_END_OPEN:
			// Open goes straight to the player without an analytics event; delete tells the
			// runtime first, then drops the first matching item and breaks at once so the for-each
			// iterator is not used after removal.
			ActivityUtils.toOfflinePlay(getEpisodeId(item));
			handeld = true;
			break;
		case MenuConst.MENU_DOWNLOAD_END_DELETE:
			MobclickAgent.onEvent(getActivity(), "downloaded_delete");
			int episodeId = getEpisodeId(item);
			((UniRuntime) UniRuntime.getInstance()).deleteDownload(episodeId);
			for (DownloadItem v : downloadItems) {
				if (episodeId == v.getEpisodeId()) {
					downloadItems.remove(v);
					updateList();
					break;
				}
			}
			handeld = true;
			MobclickAgent.onEvent(getActivity(), "download_end_delete");
			break;
		default:
			L.w(TAG, "Illegal menu item id: " + item.getItemId());
			break;
		}
		return handeld;
	}

	/**
	 * Reads the item through getItemAtPosition with the menu position as given, headers included,
	 * unlike the click handler's index into downloadItems.
	 */
	private int getEpisodeId(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		DownloadItem data = (DownloadItem) listView
				.getItemAtPosition(menuInfo.position);
		return data.getEpisodeId();
	}

	/**
	 * Same empty-view toggle as the active list, with its own message.
	 */
	private void updateList() {
		if (downloadItems.size() == 0) {
			adapter.setItems(downloadItems);
			adapter.notifyDataSetChanged();
			showEmptyView(getResources().getString(R.string.download_end_no_data));
		} else {
			dismissEmptyView();
			adapter.setItems(downloadItems);
			adapter.notifyDataSetChanged();
		}
	};

	// insure reciever is not null
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int episodeId = intent.getIntExtra("key.episode.id", 0);
			// Skips ids already listed, so a repeated success for one episode adds no duplicate;
			// otherwise the record is read from the table and put at the head, matching the
			// newest-first order, and any open context menu is closed since positions shift.
			if (action.equals("action.download.success")) {
				boolean isExists = false;
				for (DownloadItem item : downloadItems) {
					if (item.getEpisodeId() == episodeId) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					getActivity().closeContextMenu();
					EpisodeDownloadBean downloadBean = DbHelper.queryDownload(downloadDao, episodeId);
					downloadItems.offerFirst(new DownloadItem(downloadBean));
					updateList();
				}
			}
		}
	};
}
