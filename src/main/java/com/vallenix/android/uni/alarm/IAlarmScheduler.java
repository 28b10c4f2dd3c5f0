/*
 * Callbacks that change the stored alarms or react to alarm events, plus reSchedule, which sets
 * the system alarm for a given list.
 */
package com.vallenix.android.uni.alarm;

import com.vallenix.android.uni.data.alarm.AlarmInfo;

import java.util.List;

public interface IAlarmScheduler {
	void onAdd(int hour, int minute, boolean ring);

	void onDelete(int id);

	void onSet(int id, int hour, int minute, boolean ring);

	void onEnable(int id, boolean enable);

	void onFire(int id);

	void onSnooze(int id);

	void onDismiss();

	void onReset();

	void onBoot();

	void reSchedule(List<AlarmInfo> alarms);
}
