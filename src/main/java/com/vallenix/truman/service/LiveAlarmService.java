/*
 * Takes open, close and sync commands from start intents. A sync stops any earlier Syncer and
 * starts a new thread. That thread pages through the user's lectures for statuses 2 and then 1,
 * gathers their episodes, and adds a type-2 alarm for each eligible episode that does not have one
 * yet. alarmLock surrounds both the syncer's additions and closeAlarm's deletion of all type-2
 * alarms, so the two never interleave. A sync that finishes without being stopped records in
 * PrefStore that today's sync is done.
 */
package com.vallenix.truman.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.truman.api.GetMyLectureListApi;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.Lecture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Schedules alarms ALARM_BEFORE_TIME ahead of the user's upcoming live episodes
 * that start within LIVE_ALARM_MAX_DAY days.
 */
public class LiveAlarmService extends Service {
	private static final String LOG_TAG = LiveAlarmService.class.getName();
	private static final int LIVE_ALARM_MAX_DAY = 15;
	public static final String KEY_COMMAND = "command";
	public static final int COMMAND_OPEN = 1;
	public static final int COMMAND_CLOSE = 2;
	public static final int COMMAND_SYNC = 3;
	private ReentrantLock alarmLock = new ReentrantLock();
	/**
	 * 10 minutes in milliseconds, which is 600000.
	 */
	private static final long ALARM_BEFORE_TIME = 1 * 10 * 60 * 1000;
	private Syncer syncer;

	public class Syncer extends Thread {
		private boolean stop = false;

		public void run() {
			super.run();

			ArrayList<Episode> episodeList = new ArrayList<Episode>();
			episodeList.addAll(getEpisodes(2));
			episodeList.addAll(getEpisodes(1));

			alarmLock.lock();

			// The extra info of each existing type-2 alarm is an Episode as JSON; their ids are
			// collected so the same episode is not scheduled twice.
			List<AlarmInfo> currAlarms = AlarmScheduler.getInstance().getAlarmsByType(2);
			
			List<Integer> existsEpisodeIds = new ArrayList<Integer>();
			for(AlarmInfo alarm : currAlarms){
				Episode episode  = JsonMapper.getDeserializer().fromJson(alarm.getExtraInfo(), Episode.class);
				if(episode != null){
					existsEpisodeIds.add(episode.getId());
				}
			}

			Calendar calendar = Calendar.getInstance();

			long currTime = calendar.getTimeInMillis();
			// With the clock set to midnight, maxTime is the start of the day 15 days ahead; at
			// 14:30 on day D it is 00:00 on day D+15.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			long maxTime = calendar.getTimeInMillis() + LIVE_ALARM_MAX_DAY
					* 24 * 60 * 60 * 1000L;

			for (Episode e : episodeList) {

				// Only episodes with play status 0 get an alarm.
				if (e.getPlayStatus() != 0) {
					continue;
				}
				
				if(existsEpisodeIds.contains(e.getId())){
					continue;
				}

				// Checked once per episode, so close() ends the loop early; alarms already added
				// stay in place.
				if (stop) {
					break;
				}

				long startTime = e.getStartTime();

				// The start must be more than 20 minutes away, so the alarm 10 minutes earlier is
				// still in the future. At 9:00, a 9:20 start is skipped and a 9:21 start gets an
				// alarm at 9:11.
				if (startTime <= currTime + 20 * 60 * 1000L) {
					continue;
				}

				if (startTime >= maxTime) {
					continue;
				}

				calendar.setTimeInMillis(startTime - ALARM_BEFORE_TIME);

				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to give onAdd months 1 to 12.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				AlarmScheduler.getInstance().onAdd(year, month, day, hour,
						minute, true, 2,
						JsonMapper.toJson(e));
			}

			alarmLock.unlock();

			// Only a run that was not stopped marks today's sync as done.
			if (!stop) {
				PrefStore.getInstance().setLiveAlarmSyncToday(true);
			}
		}

		/**
		 * Requests pages of 100 lectures, starting at page 0. It stops on a page with fewer than
		 * 20 lectures, a null result, an ApiException, a RequestAbortedException, or a call to
		 * close().
		 */
		private ArrayList<Episode> getEpisodes(int status) {
			int page = 0;

			ArrayList<Episode> episodeList = new ArrayList<Episode>();

			while (true && stop == false) {
				try {
					List<Lecture> lectures = new GetMyLectureListApi(100,
							status, page, false).syncCall(null);
					if (lectures != null) {
						for (Lecture l : lectures) {
							if (l.getEpisodes() != null) {
								episodeList.addAll(l.getEpisodes());
							}
						}

						if (lectures.size() < 20) {
							break;
						}

						page++;
					} else {
						break;
					}

				} catch (ApiException e) {
					e.printStackTrace();
					break;
				} catch (RequestAbortedException e) {
					e.printStackTrace();
					break;
				}
			}

			return episodeList;
		}

		public void close() {
			stop = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A missing or unknown command defaults to 0 and falls through the switch without doing
		// anything.
		int cmd = intent.getIntExtra(KEY_COMMAND, 0);

		switch (cmd) {
		case COMMAND_OPEN: {
			openAlarm();
		}
			break;
		case COMMAND_CLOSE: {
			closeAlarm();
		}
			break;
		case COMMAND_SYNC: {
			syncAlarm();
		}
			break;
		}

		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void syncAlarm() {
		// Does nothing while the live-alarm preference is off.
		if (PrefStore.getInstance().isLiveAlarmOpen()) {
			if (syncer != null) {
				// The old syncer is only signalled to stop, not waited for. alarmLock keeps its
				// alarm changes apart from the new syncer's.
				syncer.close();
			}

			syncer = new Syncer();
			syncer.start();
		}
	}

	private void openAlarm() {
		// open
		PrefStore.getInstance().setLiveAlarm(true);

		// sync
		syncAlarm();
	}

	private void closeAlarm() {
		// close
		PrefStore.getInstance().setLiveAlarm(false);

		// dispose
		if (syncer != null) {
			// A syncer that has not yet added anything sees the stop flag before its next onAdd
			// and adds nothing.
			syncer.close();
		}

		// delete
		alarmLock.lock();

		// Read under alarmLock, so a syncer that is in the middle of its loop breaks out and
		// unlocks first, and any alarms it already added are deleted here as well.
		List<AlarmInfo> alarmInfos = AlarmScheduler.getInstance()
				.getAlarmsByType(2);

		for (AlarmInfo alarm : alarmInfos) {
			AlarmScheduler.getInstance().onDelete(alarm.getId());
		}

		alarmLock.unlock();
	}
}
