/*
 * Formatting helpers that turn durations and epoch-millisecond timestamps into display strings.
 * Each method builds its own SimpleDateFormat, so dates render in the default time zone, except in
 * formatCountDown, which uses GMT to render a duration. Duration methods split counts with integer
 * division, dropping remainders.
 */
package com.vallenix.truman.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转换工具类
 *
 */
public class TimeUtils {
	/**
	 * Only set when a TimeUtils instance is constructed; until then it stays 0.
	 */
	public static long APP_START_TIME;

	public static final int SECONDS_PER_MINUTE = 60;
	/**
	 * These come to 3600 and 86400 seconds.
	 */
	public static final int SECONDS_PER_HOUR = (TimeUtils.SECONDS_PER_MINUTE * 60);
	public static final int SECONDS_PER_DAY = (TimeUtils.SECONDS_PER_HOUR * 24);

	public TimeUtils() {
		// Parsed in the default time zone, so the stored millisecond value depends on the device
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		try {
			APP_START_TIME = sdf.parse("2000-01-01 00:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将秒数转换成对应的 "00:00:00" 的时间戳
	 * @return 0天1小时23分45秒对应的时间是 01:23:45
	 */
	public static String formatDurationInSeconds(long seconds) {
		// Example: 5025 s gives hour 1, remainder 1425, min 23 and seconds 45, so 01:23:45; 125 s
		// has no hour and gives 02:05. Hours are not wrapped at a day, so 90000 s gives 25:00:00.
		long hour = seconds / SECONDS_PER_HOUR;
		seconds %= SECONDS_PER_HOUR;
		long min = seconds / SECONDS_PER_MINUTE;
		seconds %= SECONDS_PER_MINUTE;
		
		return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, seconds) : String
				.format("%02d:%02d", min, seconds);
	}
	
	/**
	 * 将毫秒数转换成对应的 "00:00:00" 的时间戳，秒的尾数被舍去
	 * @return 0天1小时23分45.678秒对应的时间是 01:23:45
	 */
	public static String formatDurationInMs(long milliSeconds) {
		// Same split as formatDurationInSeconds in millisecond units: 5,025,678 ms gives 1 h, 23
		// min and 45 s, with the 678 ms dropped.
		long hour = milliSeconds / 3600000L;
		milliSeconds %= 3600000L;
		long min = milliSeconds / 60000L;
		milliSeconds %= 60000L;
		long seconds = milliSeconds / 1000L % 60L;
		
		return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, seconds) : String
				.format("%02d:%02d", min, seconds);
	}
	
	/**
	 * 获取一段时间
	 * 例: 2014.01.01      13:09 - 15:12
	 */
	public static String formatPeriodUseDot(long startTime, long endTime) {
		 // The end is printed as time only, so a period crossing midnight shows no end date.
		 SimpleDateFormat startTimeformat = new SimpleDateFormat("yyyy.MM.dd      HH:mm");
		 SimpleDateFormat endTimeformat = new SimpleDateFormat("HH:mm");
		 return startTimeformat.format(new Date(startTime)) + " - " + endTimeformat.format(new Date(endTime));
	}
	
	/**
	 * 获取一段时间
	 * 例: 2014.01.01 13:09-15:12
	 */
	public static String formatPeriodUseDotDefault(long startTime, long endTime) {
		 SimpleDateFormat startTimeformat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		 SimpleDateFormat endTimeformat = new SimpleDateFormat("HH:mm");
		 return startTimeformat.format(new Date(startTime)) + "-" + endTimeformat.format(new Date(endTime));
	}
	
	/**
	 * 获取一段时间
	 * 例： 2013年01月01日 13:09 - 15:12
	 */
	public static String formatPeriod(long startTime, long endTime) {
		 SimpleDateFormat startTimeformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		 SimpleDateFormat endTimeformat = new SimpleDateFormat("HH:mm");
		 return startTimeformat.format(new Date(startTime)) + " - " + endTimeformat.format(new Date(endTime));
	}

	/**
	 * 获取一段时间 例： 2013年01月01日 - 2013年02月20日
	 */
	public static String formatDatePeriod(long startTime, long endTime) {
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return startFormat.format(new Date(startTime)) + " - " + endFormat.format(new Date(endTime));
	}

	/**
	 * 获取一段时间
	 * @return 2013.1.2 - 2013.2.20
	 */
	public static String formatPeriodDateDot(long startTime, long endTime) {
		
		 // Single-letter M and d print months and days without leading zeros, as in 2013.1.2.
		 SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.M.d");

		 return timeFormat.format(new Date(startTime)) + " - " + timeFormat.format(new Date(endTime));
	}

	/**
	 * 返回常用日期格式
	 * @return 2015.2.20
	 */
	public static String formatDate(long time) {
		 SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.M.d");

		 return timeFormat.format(new Date(time));
	}

    /**
	 * 返回常用日期格式并强制中文
	 */
	public static String formatDateCommon(long time) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy年MM月dd日");
		return date.format(new Date(time));
	}
	
	/**
	 * @return 10:00
	 */
	public static String formatHHMM(long time) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		return timeFormat.format(new Date(time));
	}
	
	/**
	 * 获取时间，主要是用于显示倒计时：
	 * 如 1天，1小时3分钟，25分钟，30秒
	 */
	public static String formatDHms(long ms) {
		String formatTime;
		// Each unit truncates: 3,780,000 ms is 3780 s, 63 min and 1 h, so the hour branch prints 1
		// hour 3 minutes. Any time of a day or more prints whole days only.
		long totalSeconds = ms / 1000;
		long totalMinute = totalSeconds / 60;
		long totalHours = totalMinute / 60;
		long day = totalHours / 24;
		if (day > 0) {
			formatTime = String.format("%d天", day);
		} else if (totalHours > 0) {
			formatTime = String.format("%d小时%d分钟", totalHours, totalMinute % 60);
		} else if (totalMinute > 0) {
			// Only totals below an hour reach here, so totalMinute is already under 60.
			formatTime = String.format("%d分钟", totalMinute);
		} else {
			// Under a minute, including zero and negative input, prints seconds.
			formatTime = String.format("%d秒", totalSeconds);
		}
		return formatTime;
	}

	/**
	 * 获取时间
	 * @return 2013.1.2    10:00
	 */
	public static String formatTime(long milliSeconds){
		// H is unpadded, so a morning time prints as 9:05 rather than 09:05.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.M.d    H:mm");
		return timeFormat.format(new Date(milliSeconds));
	}
	
	/**
	 * 课程开始倒计时，大于等于1天显示为 x天，否则显示为 00:00:00
	 */
	public static String formatCountDown(long reminderMilliSeconds) {
		String countDown;
		// 86,400,000 ms is one day; whole days are truncated, so 1.9 days prints 1 day.
		if (reminderMilliSeconds >= 86400000) {
			int day = (int)(reminderMilliSeconds / 86400000);
			countDown = String.format("%d天", day);
		} else {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			// Treating the remainder as a GMT instant after the epoch makes its time of day equal
			// the duration: 3,723,000 ms prints 01:02:03.
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			countDown = df.format(new Date(reminderMilliSeconds));
		}
		
		return countDown;
	}
}
