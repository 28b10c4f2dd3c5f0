package com.vallenix.android.uni;

import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.datasource.MemStore;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.logic.UserInfoLogic;
import com.vallenix.truman.logic.download.episode.ChunkDownloadManager;
import com.vallenix.truman.logic.download.episode.EpisodeDownloadManager;
import com.vallenix.truman.logic.download.material.MaterialManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's application for every test run (robolectric.properties). Robolectric keeps static
 * fields from one test to the next but gives each test a new application, data folders and main
 * looper: the singletons that hold on to those (an open database, receivers, timers, the alarm
 * and download managers) start afresh, as in a new process, before the app starts as it does.
 */
public class FreshProcessApplication extends UniApplication {
	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DbHelper.class, "me", null);
		ReflectionHelpers.setStaticField(MemStore.class, "me", null);
		ReflectionHelpers.setStaticField(UserInfoLogic.class, "me", null);
		ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
		ReflectionHelpers.setStaticField(EpisodeDownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ChunkDownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(MaterialManager.class, "instance", null);
		super.onCreate();
	}
}
