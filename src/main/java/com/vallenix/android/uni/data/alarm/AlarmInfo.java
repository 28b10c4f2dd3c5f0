package com.vallenix.android.uni.data.alarm;

import com.vallenix.android.common.data.BaseData;

import java.util.Calendar;

/**
 * One alarm. Type 1 is the daily question alarm, type 2 a live-class alarm. An alarm whose year is
 * 0 repeats every day at hour:minute; otherwise it fires once at the given date (month 1-12).
 * snoozeTime is 0 when the alarm is not snoozed, else the time (ms) the snooze ends.
 */
public class AlarmInfo extends BaseData {
    private int id;
    private int type = 1;
    private boolean enable;
    private boolean ring;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private long snoozeTime;
    private String extraInfo;

    /**
     * The current hour and minute, as {hour, minute}.
     */
    public static int[] getCurrTime() {
        Calendar now = Calendar.getInstance();
        return new int[]{now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void toggle() {
        enable = !enable;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public void setDate(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The next time (ms) the alarm rings: for a daily alarm today's hour:minute, or tomorrow's once
     * today's has passed; for a dated alarm its date, even when that has passed.
     */
    public long getAlarmTime() {
        Calendar calendar = Calendar.getInstance();
        if (year != 0) {
            calendar.set(year, month - 1, day);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (year == 0 && calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Rings again the given number of minutes from now.
     */
    public void snooze(int minutes) {
        snoozeTime = System.currentTimeMillis() + minutes * 60 * 1000L;
    }

    public boolean isSnooze() {
        return snoozeTime > 0;
    }

    public void clearSnooze() {
        snoozeTime = 0;
    }

    public long getSnoozeTime() {
        return snoozeTime;
    }

    public int getSnoozeHour() {
        return getSnoozeCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getSnoozeMinute() {
        return getSnoozeCalendar().get(Calendar.MINUTE);
    }

    private Calendar getSnoozeCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(snoozeTime);
        return calendar;
    }
}
