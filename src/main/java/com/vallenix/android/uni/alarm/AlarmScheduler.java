/*
 * Keeps the stored alarm list in the preference store and keeps at most one system alarm pending,
 * for the nearest enabled alarm. Each public on* handler reads the list through getAlarms, changes
 * it, writes it back with setAlarms and then calls reSchedule, which picks the nearest alarm with
 * getNearestAlarm. A far alarm first gets a wake-up pre-alarm whose broadcast carries alarm_id -1,
 * which onFire handles by rescheduling only. A near alarm gets an exact RTC alarm while a partial
 * wake lock keeps the CPU running. When an alarm fires, alertNotification posts a notification,
 * plays sound or vibrates, and may open an alert screen.
 */
package com.vallenix.android.uni.alarm;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.vallenix.android.common.constant.FbConstHelper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.alarm.AlarmAlertActivity;
import com.vallenix.android.uni.activity.alarm.AlarmLiveActivity;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AlarmScheduler implements IAlarmScheduler {
    private static final String FULL_NAME = AlarmScheduler.class.getName();
    /**
     * Every notification posted here uses this one id, so a snooze notification replaces the
     * alert, and cancelNotification removes whichever one is showing.
     */
    private static final int NOTIFICATION_ID = FULL_NAME.hashCode();
    /**
     * Parallel arrays read by index in onReset; with one entry each, a reset creates a single
     * alarm with id 1 at 22:30.
     */
    private static final int[] DEFAULT_ALARM_HOUR = { 22 };
    private static final int[] DEFAULT_ALARM_MINUTE = { 30 };
    private static final int DEFAULT_ALARM_COUNT = DEFAULT_ALARM_HOUR.length;
    public static final int DEFAULT_ALARM_SNOOZE = 5;
    /**
     * Ten minutes: an alarm due within this window gets its exact alarm set at once, and a later
     * one gets a pre-alarm first.
     */
    private static final long PRE_BUFFER = 10 * 60 * 1000;
    /**
     * Added to the exact alarm time, so the broadcast arrives two seconds after the alarm's
     * nominal moment.
     */
    private static final long ALARM_BUFFER = 2000L;
    /**
     * Timeout for the bright wake lock in lightOn; the system releases the lock by itself once
     * this time has passed.
     */
    private static final long BRIGHT_TIME = 40000L;
    private static final String LOG_TAG = AlarmScheduler.class.getName();

    private static volatile AlarmScheduler instance;
    /**
     * Assigned in the constructor, which getInstance runs once with the application context.
     */
    private static AlarmManager alarmManager;
    private static KeyguardManager keyguardManager;
    private static NotificationManager notificationManager;

    private Context context;
    private PowerManager powerManager;
    private Vibrator vibrator;
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock brightLock;

    private AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Double-checked lazy singleton: the volatile field makes the built instance visible to other
     * threads, and the application object serves as the context, so no activity is held.
     */
    public static AlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler(UniApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onAdd(int hour, int minute, boolean ring) {
        // Shorthand for a type 1 alarm with a zero date and empty extra info.
        onAdd(0, 0, 0, hour, minute, ring, 1, "");
    }

    /**
     * The new id is one more than the largest existing id: ids 1 and 3 give 4, and an empty list
     * gives 1. Ids of deleted alarms below the maximum are not reused.
     */
    public void onAdd(int year, int month, int day, int hour, int minute, boolean ring, int type, String extraInfo) {
        List<AlarmInfo> alarms = getAlarms();
        int alarmId = 0;
        for (AlarmInfo alarm : alarms) {
            if (alarm.getId() > alarmId) {
                alarmId = alarm.getId();
            }
        }
        AlarmInfo alarm = new AlarmInfo();
        alarm.setId(alarmId + 1);
        alarm.setEnable(true);
        alarm.setDate(year, month, day, hour, minute);
        alarm.setRing(ring);

        alarm.setType(type);
        alarm.setExtraInfo(extraInfo);
        alarms.add(alarm);
        setAlarms(alarms);
        reSchedule(alarms);
    }

    @Override
    public void onDelete(int alarmId) {
        List<AlarmInfo> alarms = getAlarms();
        Iterator<AlarmInfo> iter = alarms.iterator();
        boolean changed = false;
        while (iter.hasNext()) {
            AlarmInfo alarm = iter.next();
            if (alarm.getId() == alarmId) {
                iter.remove();
                changed = true;
                break;
            }
        }
        if (changed) {
            setAlarms(alarms);
            reSchedule(alarms);
        }
    }

    @Override
    public void onSet(int alarmId, int hour, int minute, boolean ring) {
        List<AlarmInfo> alarms = getAlarms();
        AlarmInfo alarm = getAlarm(alarms, alarmId);
        if (alarm != null) {
            alarm.setHour(hour);
            alarm.setMinute(minute);
            alarm.setRing(ring);
            setAlarms(alarms);
            onEnable(alarmId, true);
        }
    }

    @Override
    public void onEnable(int alarmId, boolean enable) {
        List<AlarmInfo> alarms = getAlarms();
        AlarmInfo alarm = getAlarm(alarms, alarmId);
        if (alarm != null) {
            alarm.setEnable(enable);
            if (alarm.isSnooze()) {
                alarm.clearSnooze();
            }
            setAlarms(alarms);
            reSchedule(alarms);
            cancelNotification();
        }
    }

    @Override
    public void onFire(int alarmId) {
        List<AlarmInfo> alarms = getAlarms();
        if (alarmId == -1) {
            reSchedule(alarms);
        } else {
            AlarmInfo alarm = getAlarm(alarms, alarmId);
            if (alarm != null) {
                int hour = alarm.getHour();
                int minute = alarm.getMinute();
                // A snoozed alarm is announced at its snooze time. Clearing and saving the snooze
                // before reSchedule makes the next pick use the alarm's regular time and not the
                // snooze that just fired.
                if (alarm.isSnooze()) {
                    hour = alarm.getSnoozeHour();
                    minute = alarm.getSnoozeMinute();
                    alarm.clearSnooze();
                    setAlarms(alarms);
                }
                reSchedule(alarms);
                alertNotification(alarm, hour, minute);
            }
        }
    }

    @Override
    public void onSnooze(int alarmId) {
        List<AlarmInfo> alarms = getAlarms();
        AlarmInfo alarm = getAlarm(alarms, alarmId);
        if (alarm != null) {
            alarm.snooze(DEFAULT_ALARM_SNOOZE);
            setAlarms(alarms);
            reSchedule(alarms);
            snoozeNotification(alarm);
            AlarmPlayer.getInstance().stop();
            vibrator.cancel();
        }
    }

    @Override
    public void onDismiss() {
        cancelNotification();
        AlarmPlayer.getInstance().stop();
        vibrator.cancel();
    }

    @Override
    public void onReset() {
        List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
        for (int i = 0; i < DEFAULT_ALARM_COUNT; i++) {
            int alarmId = i + 1;
            AlarmInfo alarm = new AlarmInfo();
            alarm.setId(alarmId);
            alarm.setHour(DEFAULT_ALARM_HOUR[i]);
            alarm.setMinute(DEFAULT_ALARM_MINUTE[i]);
            alarm.setRing(true);
            alarms.add(alarm);
        }
        setAlarms(alarms);
        reSchedule(alarms);
    }

    @Override
    public void onBoot() {
        List<AlarmInfo> alarms = getAlarms();
        boolean changed = clearPastSnooze(alarms);
        if (changed) {
            setAlarms(alarms);
        }
        reSchedule(alarms);
    }

    @Override
    public void reSchedule(List<AlarmInfo> alarms) {
        AlarmInfo nearest = getNearestAlarm(alarms, true);
        if (nearest == null) {
            stopAlarm();
        } else {
            long alarmTime;
            if (nearest.isSnooze()) {
                alarmTime = nearest.getSnoozeTime();
            } else {
                alarmTime = nearest.getAlarmTime();
            }
            if (alarmTime - System.currentTimeMillis() <= PRE_BUFFER) {
                setUpRTCAlarm(nearest.getId(), alarmTime + ALARM_BUFFER);
                keepWake();
            } else {
                // wake up ahead of time so the exact alarm can be set while holding a wake lock
                setUpPreAlarm(alarmTime - 8 * 60 * 1000L);
                canSleep();
            }
        }
    }

    /**
     * Uses the same action and request code as setUpRTCAlarm, and PendingIntent matching ignores
     * extras, so each call replaces whichever alarm is pending.
     */
    private void setUpPreAlarm(long alertTime) {
        Intent intent = new Intent("com.vallenix.android.uni.alarm.Fire");
        intent.putExtra("alarm_id", -1);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pending);
    }

    /**
     * RTC does not wake the device, so reSchedule pairs this alarm with keepWake.
     */
    private void setUpRTCAlarm(int alarmId, long alertTime) {
        Intent intent = new Intent("com.vallenix.android.uni.alarm.Fire");
        intent.putExtra("alarm_id", alarmId);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC, alertTime, pending);
    }

    /**
     * The PendingIntent built here has no extras but still matches, so it cancels either the
     * pre-alarm or the exact alarm.
     */
    private void removeRTCAlarm() {
        Intent intent = new Intent("com.vallenix.android.uni.alarm.Fire");
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pending);
    }

    /**
     * Acquires with no timeout, so the lock stays held until canSleep, which reSchedule calls once
     * the nearest alarm is far away or none is left.
     */
    public void keepWake() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FULL_NAME);
            acquireWake(wakeLock);
        } else if (!wakeLock.isHeld()) {
            acquireWake(wakeLock);
        }
    }

    /**
     * Nulling the field makes the next keepWake create a fresh lock.
     */
    public void canSleep() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void stopAlarm() {
        removeRTCAlarm();
        canSleep();
    }

    /**
     * Turns the screen on bright for at most BRIGHT_TIME. The field is kept after the timeout, so
     * a later call acquires the same lock again once the system has released it.
     */
    public void lightOn() {
        if (brightLock == null) {
            int flag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            brightLock = powerManager.newWakeLock(flag, FULL_NAME);
            acquireWake(brightLock, BRIGHT_TIME);
        } else if (!brightLock.isHeld()) {
            acquireWake(brightLock, BRIGHT_TIME);
        }
    }

    private void acquireWake(PowerManager.WakeLock lock) {
        acquireWake(lock, 0);
    }

    /**
     * A maxTime of zero or less takes the lock with no timeout.
     */
    private void acquireWake(PowerManager.WakeLock lock, long maxTime) {
        if (maxTime > 0) {
            lock.acquire(maxTime);
        } else {
            lock.acquire();
        }
    }

    /**
     * The alarm counts as foreground only when the keyguard is not restricting input, the app is
     * in front, and the current activity is not already the alert screen.
     */
    private void alertNotification(AlarmInfo alarm, int hour, int minute) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(intent);
        boolean foreground = keyguardManager.inKeyguardRestrictedInputMode() ? false : UniRuntime
                .getInstance().isCurrentlyForeground();
        foreground = foreground && !(UniRuntime.getInstance().getCurrentActivity() instanceof AlarmAlertActivity);
        int soupId = AlarmSoupLoader.getInstance().getRandomSoupId();
        // In the foreground only the notification lights and vibrates; otherwise the app vibrates
        // or plays sound itself and later launches the alert screen.
        int notiOption = Notification.DEFAULT_LIGHTS;
        if (foreground) {
            notiOption |= Notification.DEFAULT_VIBRATE;
        } else {
            if (!alarm.isRing()) {
                // 81 entries of 500 ms: the first is an initial delay, then 40 on and 40 off
                // periods follow, 40.5 s in total; -1 plays the pattern once without repeating.
                long[] pattern = new long[81];
                Arrays.fill(pattern, 500);
                vibrator.vibrate(pattern, -1);
            } else {
                AlarmPlayer.getInstance().play();
            }
        }
        Notification notification = null;
        // Only types 1 and 2 get a notification or a screen; any other type still triggers sound
        // or vibration but shows nothing.
        switch (alarm.getType()) {
            case 1:
                notification = buildQuestionNotification(alarm, hour, minute, soupId, notiOption);
                break;
            case 2:
                notification = buildLiveNotification(alarm, hour, minute, notiOption);
                break;
        }
        if (notification != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        if (!foreground) {
            Intent starter = null;
            switch (alarm.getType()) {
                case 1:
                    starter = buildQuestionStarter(alarm.getId(), 0, hour, minute, soupId);
                    break;
                case 2:
                    starter = buildLiveStarter(alarm.getId(), 0, hour, minute);
                    break;
            }
            if (starter != null) {
                // The context is the application, so starting an activity needs a new task.
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(starter);
            }
        }
    }

    /**
     * Alert type 0 marks a fired alarm, as opposed to the 1 that snoozeNotification passes.
     */
    private Intent buildLiveStarter(int alarmId, int alertType, int hour, int minute) {
        Intent starter = new Intent(context, AlarmLiveActivity.class);
        starter.putExtra("alarm_id", alarmId);
        starter.putExtra("alert_type", alertType);
        starter.putExtra("alarm_hour", hour);
        starter.putExtra("alarm_minute", minute);
        return starter;
    }

    private Notification buildLiveNotification(AlarmInfo alarm, int hour, int minute,
            int notificationOptions) {
        String title = context.getResources().getString(R.string.alarm_notification_title_live);
        String content = context.getResources().getString(R.string.alarm_notification_content_live);
        Intent notiStarter = buildLiveStarter(alarm.getId(), 0, hour, minute);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notiStarter,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return buildNotification(title, content, pendingIntent, true, notificationOptions);
    }

    private Notification buildQuestionNotification(AlarmInfo alarm, int hour, int minute,
            int soupId, int notificationOptions) {
        String title = context.getResources().getString(R.string.title_alarm_notification);
        String content = context.getResources().getString(R.string.content_alarm_notification);
        Intent notiStarter = buildQuestionNotiStarter(alarm.getId(), 0, hour, minute, soupId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notiStarter,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return buildNotification(title, content, pendingIntent, true, notificationOptions);
    }

    /**
     * Puts the snooze hour and minute and alert type 1 into both the intent and the formatted
     * text, draws a fresh random soup id, and always vibrates through the defaults.
     */
    private void snoozeNotification(AlarmInfo alarm) {
        int soupId = AlarmSoupLoader.getInstance().getRandomSoupId();
        Intent starter = buildQuestionNotiStarter(alarm.getId(), 1, alarm.getSnoozeHour(),
                alarm.getSnoozeMinute(), soupId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, starter,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = buildNotification(context.getResources().getString(
                R.string.title_alarm_notification_snooze),
                String.format("%02d:%02d提醒答题", alarm.getSnoozeHour(), alarm.getSnoozeMinute()),
                pendingIntent, true, Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Carries the alarm time and a soup index from AlarmSoupLoader, which is -1 when no lines were
     * loaded.
     */
    private Intent buildQuestionStarter(int alarmId, int alertType, int hour, int minute, int soupId) {
        Intent starter = new Intent(context, AlarmAlertActivity.class);
        starter.putExtra("alarm_id", alarmId);
        starter.putExtra("alert_type", alertType);
        starter.putExtra("alarm_hour", hour);
        starter.putExtra("alarm_minute", minute);
        starter.putExtra("alarm_soup", soupId);
        return starter;
    }

    /**
     * Same intent as buildQuestionStarter plus a "from" extra that marks it as opened from the
     * notification.
     */
    private Intent buildQuestionNotiStarter(int alarmId, int alertType, int hour, int minute,
            int soupId) {
        Intent starter = buildQuestionStarter(alarmId, alertType, hour, minute, soupId);
        starter.putExtra("from", "FROM_NOTI");
        return starter;
    }

    /**
     * Callers here always pass onGoing true, so the notification cannot be swiped away and stays
     * until it is cancelled or replaced under the same id.
     */
    private Notification buildNotification(String title, String content, PendingIntent intent,
            boolean onGoing, int defaults) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(
                        FbConstHelper.getUIConst().notificationIconId())
                .setContentTitle(title).setContentText(content).setContentIntent(intent)
                .setOngoing(onGoing).setDefaults(defaults);
        return builder.build();
    }

    private void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private PrefStore getPrefStore() {
        return DataSource.getInstance().getPrefStore();
    }

    /**
     * Filters a fresh read of the stored list; changes to the returned objects are not saved.
     */
    public List<AlarmInfo> getAlarmsByType(int type) {
        List<AlarmInfo> destAlarms = new ArrayList<AlarmInfo>();
        List<AlarmInfo> allAlarms = getAlarms();
        for (AlarmInfo alarmInfo : allAlarms) {
            if (alarmInfo.getType() == type) {
                destAlarms.add(alarmInfo);
            }
        }
        return destAlarms;
    }

    public List<AlarmInfo> getAlarms() {
        return getPrefStore().getAlarms();
    }

    private void setAlarms(List<AlarmInfo> alarms) {
        getPrefStore().setAlarms(alarms);
    }

    public AlarmInfo getAlarm(int alarmId) {
        return getAlarm(getAlarms(), alarmId);
    }

    /**
     * Returns the first alarm with a matching id, or null.
     */
    private AlarmInfo getAlarm(List<AlarmInfo> alarms, int alarmId) {
        for (AlarmInfo alarm : alarms) {
            if (alarm.getId() == alarmId) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * True when any enabled alarm has type 1; a null list counts as no alarms.
     */
    public boolean isQuestionAlarmOpen() {
        List<AlarmInfo> alarmInfos = getAlarms();
        if (alarmInfos != null) {
            for (AlarmInfo alarmInfo : alarmInfos) {
                if (alarmInfo.isEnable() && 1 == alarmInfo.getType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the regular hour and minute even for a snoozed alarm, since snooze is excluded here,
     * and returns a fixed placeholder text when no enabled alarm is due within 24 hours.
     */
    public String getNearestAlarmTime() {
        AlarmInfo nearest = getNearestAlarm(getAlarms(), false);
        if (nearest == null) {
            return "未开启";
        }
        return String.format("%02d:%02d", nearest.getHour(), nearest.getMinute());
    }

    /**
     * Considers only times from now up to just under 24 hours ahead; past and later alarms are
     * skipped. With includeSnooze a snoozed alarm is ranked by its snooze time, otherwise by its
     * regular time, and ties keep the earlier list entry because the comparison is strict.
     */
    private AlarmInfo getNearestAlarm(List<AlarmInfo> alarms, boolean includeSnooze) {
        AlarmInfo result = null;
        long nearestDiff = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        for (AlarmInfo alarm : alarms) {
            if (alarm.isEnable()) {
                if (includeSnooze && alarm.isSnooze()) {
                    long diff = alarm.getSnoozeTime() - now;
                    if (diff >= 0 && diff < nearestDiff) {
                        nearestDiff = diff;
                        result = alarm;
                    }
                } else {
                    long diff = alarm.getAlarmTime() - now;
                    if (diff >= 0 && diff < nearestDiff) {
                        nearestDiff = diff;
                        result = alarm;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null stored list writes the defaults through onReset, an empty list is left alone, and a
     * non-empty list is restored as after boot.
     */
    public void resetIfNeed() {
        List<AlarmInfo> alarms = getPrefStore().getAlarmsStored();
        if (alarms == null) {
            onReset();
        } else if (alarms.size() != 0) {
            onBoot();
        }
    }

    /**
     * Checks only enabled alarms and reports whether any snooze was cleared, so the caller can
     * skip the write when nothing changed.
     */
    private boolean clearPastSnooze(List<AlarmInfo> alarms) {
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (AlarmInfo alarm : alarms) {
            if (alarm.isEnable()) {
                if (alarm.isSnooze()) {
                    if (alarm.getSnoozeTime() < now) {
                        alarm.clearSnooze();
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

}
