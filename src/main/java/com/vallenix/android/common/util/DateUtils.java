/*
 * Works with dates packed as yyyyMMdd integers (2012-03-01 is 20120301) and with millisecond
 * timestamps. The int helpers split and build the packed form with decimal arithmetic, and parse
 * turns it into a Calendar for day differences. The timestamp helpers format through shared
 * SimpleDateFormat instances, or pick relative labels by comparing Calendar fields with the
 * current clock.
 */
package com.vallenix.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
    /**
     * Millisecond lengths, each built from the one before; DAY comes to 86,400,000.
     */
    public static final long SEC = 1 * 1000;
    public static final long MIN = 60 * SEC;
    public static final long HOUR = 60 * MIN;
    public static final long DAY = 24 * HOUR;

    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat SHORT_FORMATTER = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat NOTE_FORMATTER = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat CN_FORMATTER = new SimpleDateFormat("yyyy年MM月dd日");
    private static final SimpleDateFormat CN_TIME_FORMATTER = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static final SimpleDateFormat CN_REPORT_TIME_FORMATTER = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * parseYear, parseMonth and parseDay pull digits out of the packed form: 20120301 gives 2012,
     * 3 and 1.
     */
    public static int parseYear(int date)
    {
        return date / 10000;
    }

    public static int parseMonth(int date)
    {
        return date % 10000 / 100;
    }

    public static int parseDay(int date)
    {
        return date % 100;
    }

    /**
     * Each field is range-checked only on its own, so the day is not checked against the month's
     * length and 20120231 is accepted.
     */
    public static int date(int year, int month, int day)
    {
        if (year < 0 || year > 9999)
        {
            throw new IllegalArgumentException("year must be in the range of [0, 9999]");
        }
        if (month < 1 || month > 12)
        {
            throw new IllegalArgumentException("month must be in the range of [1, 12]");
        }
        if (day < 1 || day > 31)
        {
            throw new IllegalArgumentException("day must be in the range of [1, 31]");
        }
        return year * 10000 + month * 100 + day;
    }

    public static int diff(int l, int r)
    {
        Calendar cl = parse(l);
        Calendar cr = parse(r);

        // Counts whole days from r to l, rounded to the nearest day. diff(20120301, 20120228) is 2,
        // as 2012 is a leap year.
        return (int) Math.round((double) (cl.getTimeInMillis() - cr.getTimeInMillis()) / DateUtils.DAY);
    }

    /**
     * Calendar months start at 0, hence the minus one; the hour, minute and second fields keep the
     * current clock values from getInstance.
     */
    public static Calendar parse(int date)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, parseYear(date));
        c.set(Calendar.MONTH, parseMonth(date) - 1);
        c.set(Calendar.DAY_OF_MONTH, parseDay(date));
        return c;
    }

    /**
     * A zero birthday returns 0. Otherwise the year difference drops by one when the birthday's
     * month and day, packed as MMdd, fall after today's: born 20000615 and checked on 2024-03-01
     * gives 24, then 615 > 301 makes it 23.
     */
    public static int birth2age(int birthday)
    {
        if (birthday == 0)
        {
            return 0;
        }

        int year = parseYear(birthday);
        int age = currentYear() - year;

        int b = parseMonth(birthday) * 100 + parseDay(birthday);
        Calendar cal = Calendar.getInstance();
        int c = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);

        return age + (b > c ? -1 : 0);
    }

    public static int currentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int currentDate()
    {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Fields are not zero-padded, so 20120302 prints as "2012-3-2".
     */
    public static String toString(int date)
    {
        return parseYear(date) + "-" + parseMonth(date) + "-" + parseDay(date);
    }

    /**
     * Reads fixed positions: "2012-02-02" uses offsets 5 and 8, while a string with no dash, such
     * as "20120202", uses 4 and 6. Month and day must be two digits each, and bad input throws
     * from substring, parseInt or date.
     */
    public static int parseDate(String dateStr)
    {
        int yIndex = 0;
        int mIndex = 5;
        int dIndex = 8;

        if (dateStr.indexOf('-') < 0)
        {// 20120202
            mIndex = 4;
            dIndex = 6;
        }
        int year = Integer.parseInt(dateStr.substring(yIndex, 4));
        int month = Integer.parseInt(dateStr.substring(mIndex, mIndex + 2));
        int day = Integer.parseInt(dateStr.substring(dIndex, dIndex + 2));
        return DateUtils.date(year, month, day);
    }

    private static int[] keydays =
    { 119, 218, 320, 419, 520, 621, 722, 822, 922, 1023, 1122, 1221 };

    /**
     * Finds the first keydays entry not below the packed month-day and returns its index, wrapping
     * past the end to 0: January 1 packs to 101 and stops at index 0; December 25 packs to 1225,
     * passes all twelve entries and gives 12 % 12 = 0.
     */
    public static int date2star(int date)
    {
        int month = parseMonth(date);
        int day = parseDay(date);
        int dd = 100 * month + day;
        int i;
        for (i = 0; i < keydays.length; i++)
        {
            if (keydays[i] < dd)
            {
                continue;
            }
            break;
        }
        return i % keydays.length;
    }

    public static String getStar(int date)
    {
        String[] stars =
        { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
        return stars[date2star(date)];
    }

    public static void main(String[] args)
    {
        System.out.println(diff(20120301, 20120228));
    }

    public static String chineseDate(long time)
    {
        return CN_FORMATTER.format(new Date(time));
    }
    
    public static String chineseTime(long time) {
    	return CN_TIME_FORMATTER.format(new Date(time));
    }
    
    /**
     * Calendar numbers the week from 1 for Sunday through 7, one label per case.
     */
    public static String chineseDayOfWeek() {
    	Calendar cal = Calendar.getInstance();
    	String dayOfWeek = null;
    	switch (cal.get(Calendar.DAY_OF_WEEK)) {
    	case 1:
    		dayOfWeek = "周日";
    		break;
    	case 2:
    		dayOfWeek = "周一";
    		break;
    	case 3:
    		dayOfWeek = "周二";
    		break;
    	case 4:
    		dayOfWeek = "周三";
    		break;
    	case 5:
    		dayOfWeek = "周四";
    		break;
    	case 6:
    		dayOfWeek = "周五";
    		break;
    	case 7:
    		dayOfWeek = "周六";
    		break;
    	}
    	return dayOfWeek;  	
    }
    
    public static String reportTime(long time) {
        return CN_REPORT_TIME_FORMATTER.format(new Date(time));
    }

    /**
     * Picks a label by age: a future time gets the full format, under a minute the whole seconds
     * with a suffix, under an hour the whole minutes, then today or yesterday with HH:mm, and
     * anything older the full date and time.
     */
    public static String prettyTime(long time)
    {
        long current = System.currentTimeMillis();
        long diff = current - time;
        return diff < 0 ? FORMATTER.format(new Date(time)) : diff < DateUtils.MIN ? diff / DateUtils.SEC + "秒前"
                : diff < DateUtils.HOUR ? diff / DateUtils.MIN + "分钟前"
                : (isToday(time) ? "今天 " + SHORT_FORMATTER.format(new Date(time))
                        : (isYestoday(time) ? "昨天 " + SHORT_FORMATTER.format(new Date(time)) : FORMATTER.format(new Date(time))));
    }

    /**
     * Same steps as prettyTime, but under a minute gives a fixed label and older times use MM-dd
     * HH:mm without the year.
     */
    public static String shortPrettyTime(long time)
    {
        long current = System.currentTimeMillis();
        long diff = current - time;
        return diff < 0 ? FORMATTER.format(new Date(time)) : diff < DateUtils.MIN ? "刚刚"
                : diff < DateUtils.HOUR ? diff / DateUtils.MIN + "分钟前"
                        : (isToday(time) ? "今天 " + SHORT_FORMATTER.format(new Date(time))
                                : (isYestoday(time) ? "昨天 " + SHORT_FORMATTER.format(new Date(time)) : NOTE_FORMATTER.format(new Date(time))));
    }

    /**
     * Is the time today?
     */
    public static boolean isToday(long time)
    {
        Calendar that = Calendar.getInstance();
        that.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();

        // Comparing year, month and day of month separately ties the answer to the calendar date
        // in the default time zone, not to 24 hours elapsed.
        return diff(that, now, Calendar.YEAR) == 0 && diff(that, now, Calendar.MONTH) == 0
                && diff(that, now, Calendar.DAY_OF_MONTH) == 0;
    }

    /**
     * Is the time a day before?
     */
    public static boolean isYestoday(long time)
    {
        Calendar that = Calendar.getInstance();
        that.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        // add moves back across month and year boundaries, so on March 1 the day compared is the
        // last day of February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        return diff(that, yesterday, Calendar.YEAR) == 0 && diff(that, yesterday, Calendar.MONTH) == 0
                && diff(that, yesterday, Calendar.DAY_OF_MONTH) == 0;
    }

    public static boolean isThisYear(long time) {
        Calendar that = Calendar.getInstance();
        that.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();

        return diff(that, now, Calendar.YEAR) == 0;
    }

    private static int diff(Calendar thiz, Calendar that, int type)
    {
        return thiz.get(type) - that.get(type);
    }
}
