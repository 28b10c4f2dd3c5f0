/*
 * An Android service that passes download commands to the shared EpisodeDownloadManager. Commands
 * come either as start intents, whose "command" extra selects resume-all, kill, download, pause or
 * delete, or as direct calls on the service that the binder returns. While the service exists, a
 * connectivity change resumes all downloads when the network is available and a user is logged in,
 * and stops them otherwise. A local login broadcast resumes downloads, and logout and kickout stop
 * them. Both receivers are registered in onCreate and removed in onDestroy.
 */
package com.vallenix.truman.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.logic.download.episode.EpisodeDownloadManager;

public class DownloadService extends Service {
	public static final String KEY_COMMAND = "command";
	public static final String KEY_EPISODE_DETAIL = "episode_detail";
	public static final String KEY_EPISODE_ID = "episode_id";
	public static final String KEY_RESUME_FORCE = "resume_force";
	public static final String KEY_FORCE_NOT_WIFI = "force_not_wifi";
	public static final String COMMAND_RESUME_ALL = "resume.all";
	public static final String COMMAND_KILL = "kill";
	public static final String COMMAND_DOWNLOAD = "download";
	public static final String COMMAND_PAUSE = "pause";
	public static final String COMMAND_DELETE = "delete";

	/**
	 * Registered with the system through registerReceiver, because connectivity changes are system
	 * broadcasts.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (DeviceConfig.getInstance().isNetworkAvailable() && UserLogic.getInstance().isUserLogin()) {
					// Passes force false, the same value an intent gets when it has no
					// KEY_RESUME_FORCE extra.
					resumeAllDownload(false);
				} else {
					stopAllDownload();
				}
			}
		}
	};
	
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.account.login".equals(action)) {
				resumeAllDownload(false);
			} else {
				stopAllDownload();
			}
		}
	};
	
	private DownloadBinder mBinder = new DownloadBinder();
	private EpisodeDownloadManager downloadManager = EpisodeDownloadManager.getInstance();
	
	/**
	 * Returns the service itself, so bound clients call its public methods directly.
	 */
	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	public void startDownload(int episodeId, boolean forceNotWifi) {
		downloadManager.start(episodeId, forceNotWifi);
	}
	
	public void startDownload(Episode episode, boolean forceNotWifi) {
		downloadManager.start(episode, forceNotWifi);
	}
	
	public void pauseDownload(int episodeId) {
		downloadManager.pause(episodeId);
	}
	
	public void resumeDownload(int episodeId) {
		downloadManager.resume(episodeId);
	}
	
	public void deleteDownload(int episodeId) {
		downloadManager.delete(episodeId);
	}
	
	public void resumeAllDownload(boolean force) {
		downloadManager.resumeAll(force);
	}
	
	public void stopAllDownload() {
		downloadManager.stopAll();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		String cmd = intent.getStringExtra(KEY_COMMAND);
		// A missing or empty command, or one that matches none of the constants, does nothing.
		if (!StringUtils.isEmpty(cmd)) {
			if (cmd.equals(COMMAND_RESUME_ALL)) {
				resumeAllDownload(intent.getBooleanExtra(KEY_RESUME_FORCE, false));
			} else if (cmd.equals(COMMAND_KILL)) {
				stopAllDownload();
				// Downloads are stopped before stopSelf, so nothing is left running when onDestroy
				// removes the receivers.
				stopSelf();
			} else if (cmd.equals(COMMAND_DOWNLOAD)) {
				Episode episode = intent.getParcelableExtra(KEY_EPISODE_DETAIL);
				int episodeId = intent.getIntExtra(KEY_EPISODE_ID, 0);
				boolean forceNotWifi = intent.getBooleanExtra(KEY_FORCE_NOT_WIFI, false);
				// A parcelled Episode takes priority over an id. The id defaults to 0, so an
				// intent with neither is ignored.
				if (episode != null) {
					startDownload(episode, forceNotWifi);
				} else if (episodeId > 0) {
					startDownload(episodeId, forceNotWifi);
				}
			} else if (cmd.equals(COMMAND_PAUSE)) {
				int episodeId = intent.getIntExtra(KEY_EPISODE_ID, 0);
				if (episodeId > 0) {
					pauseDownload(episodeId);
				}
			} else if (cmd.equals(COMMAND_DELETE)) {
				int episodeId = intent.getIntExtra(KEY_EPISODE_ID, 0);
				if (episodeId > 0) {
					deleteDownload(episodeId);
				}
			}
		}
		
		// With START_NOT_STICKY, the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	registerReceiver(networkReceiver, intentFilter);
    	
    	IntentFilter loginIntentFilter = new IntentFilter("action.account.login");
    	loginIntentFilter.addAction("action.account.logout");
    	loginIntentFilter.addAction("action.account.kickout");
    	LocalBroadcastManager.getInstance(getBaseContext())
    		.registerReceiver(loginReceiver, loginIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(networkReceiver);
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(loginReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
