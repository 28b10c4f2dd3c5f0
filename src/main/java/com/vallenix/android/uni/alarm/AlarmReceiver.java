package com.vallenix.android.uni.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that AlarmScheduler schedules ("com.vallenix.android.uni.alarm.Fire", with
 * the alarm id, -1 for the pre-alarm) and the boot, after which the alarms are scheduled again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler.getInstance().onBoot();
        } else {
            AlarmScheduler.getInstance().onFire(intent.getIntExtra("alarm_id", -1));
        }
    }
}
