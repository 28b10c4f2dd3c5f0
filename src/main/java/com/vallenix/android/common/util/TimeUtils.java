/*
 * Formats answer durations, checks elapsed intervals, and counts the days left until an exam date
 * given as yyyy-MM-dd. Both duration formatters share formatDuration, which splits seconds into
 * minutes and seconds and caps the value at 999:59.
 */
package com.vallenix.android.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static final int MAX_SECOND = 59;
    public static final int MAX_DURATION_FOR_QUESTION_BAR = 999;

    private static final DateFormat examDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDurationForQuestionBar(int second) {
        final int[] values = formatDuration(second);
        return String.format("%02d:%02d", values[0], values[1]);
    }

    /**
     * Example: 125 gives "2分5秒", 120 gives "2分钟", and 45 gives "45秒".
     */
    public static String formatDurationForAnswerDesc(int second) {
        final int[] values = formatDuration(second);
        int minute = values[0];
        return minute > 0 ? values[1] > 0 ? String.format("%d分%d秒", values[0], values[1])
                : String.format("%d分钟", values[0]) : String.format("%d秒", values[1]);
    }

    /**
     * Example: 125 seconds gives [2, 5]. 60000 seconds is 1000 minutes, which is over 999, so it
     * becomes [999, 59].
     */
    private static int[] formatDuration(int second) {
        int minute = second / 60;
        int realSecond = second % 60;

        if (minute > MAX_DURATION_FOR_QUESTION_BAR) {
            minute = MAX_DURATION_FOR_QUESTION_BAR;
            realSecond = MAX_SECOND;
        }

        return new int[] {
                minute, realSecond
        };
    }

    public static boolean isTimeLongEnough(long lastTime, long nowTime, long timeInterval) {
        long diff = nowTime - lastTime;
        // A negative difference, meaning nowTime is before lastTime, also counts as long enough.
        return diff < 0 || diff >= timeInterval;
    }

    /**
     * Counts whole days until local midnight of the date, rounding up, so any part of a day left
     * counts as one day. Returns -1 when the string does not parse.
     */
    public static int getExamCountDown(String date) {
        try {
            Date examDate = examDateFormatter.parse(date);
            double countDown = (examDate.getTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000d);
            return (int) Math.ceil(countDown);
        } catch (ParseException e) {
        }
        return -1;
    }

}
