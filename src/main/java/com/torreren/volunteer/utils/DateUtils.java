/*
 * Converts millisecond or second timestamps into Chinese-language date, weekday and clock strings,
 * and turns elapsed durations into hours-minutes, minute-second-hundredths or minute:second text.
 * Most methods build a Calendar in the device's default zone and read its fields, while
 * formateDate pins GMT+08:00 and is reused by getFourDateFormat. getFourDateFormat and
 * getTimeString take seconds, multiply them by 1000 and choose a label by asking the private day
 * and interval predicates in a fixed order, so the first matching case wins. The two static
 * formatters are shared across all calls to getTimeString.
 */
package com.torreren.volunteer.utils;

import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Month-day pattern in the default zone; getTimeString uses it when currentTime is not
     * positive, and for times a day or more old that are still in the same calendar year.
     */
    private static SimpleDateFormat mDateFmt = new SimpleDateFormat("MM月dd日",Locale.getDefault());
    /**
     * Full year-month-day pattern, used by getTimeString only when the target lies in a different
     * calendar year from currentTime.
     */
    private static SimpleDateFormat mYearDayFmt = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());

    /**
     * 时间格式化
     * @param time  要格式化的时间
     * @param formte   时间格式
     * @return
     */
    public static String formateDate(long time, String formte) {
        // A new formatter is built on each call so the pattern can vary; the fixed GMT+08:00 zone
        // means formateDate(0, "HH:mm") returns "08:00" on any device, since the epoch is midnight
        // UTC.
        SimpleDateFormat format = new SimpleDateFormat(formte, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }

    /**
     * 输入时间，返回time在月份的某一天是几号
     *
     * @param time 时间
     * @return 是在月份的某一天的数字
     */
    public static int getDay(long time) {
        // Reads the day of month, 1 to 31, in the device's default zone.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 输入时间，返回传入时间格式化的字符串
     * template:月 日 周
     *
     * @param time 时间
     * @return 格式化后的字符串，例如 3月5日  周一
     */
    public static String formatDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuilder formattedTime = new StringBuilder();
        // Calendar.MONTH counts from 0, so one is added; month and day are appended without
        // padding, so March 5 gives 3月5日, not 03月05日.
        formattedTime.append(c.get(Calendar.MONTH) + 1);
        formattedTime.append("月");
        formattedTime.append(c.get(Calendar.DAY_OF_MONTH));
        formattedTime.append("日");
        // Two spaces separate the date from the weekday here, whereas formatDate uses one space
        // and writes Sunday as 周日 instead of 周天.
        formattedTime.append("  ");
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                formattedTime.append("周一");
                break;
            case Calendar.TUESDAY:
                formattedTime.append("周二");
                break;
            case Calendar.WEDNESDAY:
                formattedTime.append("周三");
                break;
            case Calendar.THURSDAY:
                formattedTime.append("周四");
                break;
            case Calendar.FRIDAY:
                formattedTime.append("周五");
                break;
            case Calendar.SATURDAY:
                formattedTime.append("周六");
                break;
            case Calendar.SUNDAY:
                formattedTime.append("周天");
                break;
        }
        return formattedTime.toString();
    }

    /**
     * 输入时间，返回time时间戳对应的时间
     *
     * @param time 时间
     * @return 是整个时间 格式：HH:mm
     */
    public static String getTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuilder formattedTime = new StringBuilder();
        // HOUR_OF_DAY runs 0 to 23, and each part gets one leading zero below 10, so 9 hours 5
        // minutes becomes "09:05".
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            formattedTime.append("0");
            formattedTime.append(hour);
        } else {
            formattedTime.append(hour);
        }
        formattedTime.append(":");
        int minute = c.get(Calendar.MINUTE);
        if (minute < 10) {
            formattedTime.append("0");
            formattedTime.append(minute);
        } else {
            formattedTime.append(minute);
        }
        return formattedTime.toString();
    }

    /**
     * 输入时间，返回time是星期几
     *
     * @param time 时间
     * @return 表示星期几的汉字
     */
    public static String getWeek(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Each of the seven DAY_OF_WEEK values overwrites this with a single character, Sunday
        // mapping to 日.
        String week = null;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                week = "一";
                break;
            case Calendar.TUESDAY:
                week = "二";
                break;
            case Calendar.WEDNESDAY:
                week = "三";
                break;
            case Calendar.THURSDAY:
                week = "四";
                break;
            case Calendar.FRIDAY:
                week = "五";
                break;
            case Calendar.SATURDAY:
                week = "六";
                break;
            case Calendar.SUNDAY:
                week = "日";
                break;
        }
        return week;
    }

    /**
     * Builds month, day, weekday and clock time in the default zone, separated by single spaces;
     * March 5, a Monday, at 9:05 gives "3月5日 周一 9:05".
     */
    public static String formatDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuilder formattedTime = new StringBuilder();
        formattedTime.append(c.get(Calendar.MONTH) + 1);
        formattedTime.append("月");
        formattedTime.append(c.get(Calendar.DAY_OF_MONTH));
        formattedTime.append("日");
        formattedTime.append(" ");
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                formattedTime.append("周一");
                break;
            case Calendar.TUESDAY:
                formattedTime.append("周二");
                break;
            case Calendar.WEDNESDAY:
                formattedTime.append("周三");
                break;
            case Calendar.THURSDAY:
                formattedTime.append("周四");
                break;
            case Calendar.FRIDAY:
                formattedTime.append("周五");
                break;
            case Calendar.SATURDAY:
                formattedTime.append("周六");
                break;
            case Calendar.SUNDAY:
                formattedTime.append("周日");
                break;
        }
        formattedTime.append(" ");
        // The hour is appended without zero padding, unlike getTime, while the minute below is
        // padded.
        formattedTime.append(c.get(Calendar.HOUR_OF_DAY));
        formattedTime.append(":");
        int minute = c.get(Calendar.MINUTE);
        // The zero branch and the under-ten branch give the same two digits: 0 yields "00" and 7
        // yields "07".
        if (minute == 0) {
            formattedTime.append("00");
        } else if (minute < 10) {
            formattedTime.append("0");
            formattedTime.append(c.get(Calendar.MINUTE));
        } else {
            formattedTime.append(minute);
        }
        return formattedTime.toString();
    }

    /**
     * Treats costTime as milliseconds and drops leftover seconds: 5,400,000 ms divides to 90 whole
     * minutes (held in totalSecond), giving hour 1, minute 30 and "1小时30分钟"; zero or negative
     * input returns the zero text at once.
     */
    public static String getCostTime2(long costTime) {
        if (costTime <= 0) return "0小时0分钟";

        long totalSecond = costTime / 1000 / 60;
        int hour = (int) (totalSecond / 60);
        int minute = (int) (totalSecond - hour * 60);
        return hour + "小时" + minute + "分钟";
    }

    /**
     * Renders milliseconds as minutes'seconds"hundredths: for 83,456 ms, MSECOND is 456,
     * totalSecond 83, minute 1, second 23, and 456 / 10 is 45, so the result is 01'23"45. Minutes
     * are never folded into hours and can exceed two digits.
     */
    public static String getCostTime(long costTime) {
        if (costTime <= 0) return "00'00\"00";
        int MSECOND = (int) (costTime % 1000);
        long totalSecond = costTime / 1000;

        int minute = (int) (totalSecond / 60);
        int second = (int) (totalSecond - minute * 60);
        return unitFormat(minute) + "'" + unitFormat(second) + "\"" + unitFormat(MSECOND / 10);
    }

    /**
     * Pads only 0 to 9 with one leading zero; negative values and values from 10 upward come back
     * as plain decimal text.
     */
    public static String unitFormat(int i) {
        String retStr = null;

        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }

        return retStr;
    }

    /**
     * @param duration 返回所传入秒数 对应的 分:秒
     * @return 例如 入参为2380秒 会返回字符串 39:40
     */
    public static String getVideoTime(int duration) {
        // Minutes are not folded into hours: 7200 seconds gives "120:00", because the "00" pattern
        // sets a minimum of two digits, not a maximum.
        int minute = duration / 60;
        int second = duration % 60;
        DecimalFormat format = new DecimalFormat("00");
        StringBuilder retTime = new StringBuilder();
        retTime.append(format.format(minute));
        retTime.append(":");
        retTime.append(format.format(second));
        return retTime.toString();
    }


    /**
     * Takes seconds, returns an empty string for negative input, and otherwise labels the time as
     * today, yesterday, this year or an earlier year, each with the clock time.
     */
    public static String getFourDateFormat(long time) {

        if (time < 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Both calendars use the device's default zone for the day comparisons, while the printed
        // text comes from formateDate in GMT+08:00.
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());

        Calendar target = Calendar.getInstance();
        Date targetDate = new Date(time * 1000);
        target.setTime(targetDate);

        boolean toDay = isToday(current, target);
        boolean yesterday = isLastDay(current, target);
        boolean thisYear = isThisYear(current, target);

        // Order matters: today is tested before yesterday and both before the year check, because
        // a time from today or yesterday will usually also satisfy isThisYear.
        if (toDay) {
            sb.append("今天 ");
            sb.append(formateDate(time * 1000, "HH:mm"));
        } else if (yesterday) {
            sb.append("昨天 ");
            sb.append(formateDate(time * 1000, "HH:mm"));
        } else if (thisYear) {
            sb.append(formateDate(time * 1000, "MM月dd日 HH:mm"));
        } else {
            sb.append(formateDate(time * 1000, "yyyy年MM月dd日 HH:mm"));
        }
        return sb.toString();

    }

    /**
     * 时间转换：5分钟之内显示为刚刚，1小时内显示为x分钟前，1天内显示为x小时前，今年内显示为MM月dd日，剩下的显示为yyyy年MM月dd日；
     * currentTime不大于0时显示为MM月dd日
     *
     * @param time        传入时间（秒）
     * @param currentTime 当前时间（秒）
     * @return 时间标签
     */
    public static String getTimeString(long time, long currentTime) {
        // Both arguments are seconds and are scaled to milliseconds before the calendars are
        // built.
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(currentTime * 1000));
        Date targetDate = new Date(time * 1000);
        Calendar target = Calendar.getInstance();
        target.setTime(targetDate);
        // Without a usable current time no relative label can be computed, so only the month-day
        // form is returned.
        if (currentTime <= 0) {
            return mDateFmt.format(targetDate);
        }
        StringBuilder sb = new StringBuilder();
        // Each interval test is an upper bound, so the chain goes from the smallest window up: 4
        // minutes gives 刚刚, 30 minutes gives "30分钟前", 90 minutes gives 5,400,000 / 1000 / 60 / 60
        // = 1, that is "1小时前", and 24 hours or more falls through to the year comparison.
        if (isRightNow(current, target)) {
            sb.append("刚刚");
        } else if (isInHour(current, target)) {
            sb.append((current.getTimeInMillis() - target.getTimeInMillis()) / 1000 / 60);
            sb.append("分钟前");
        } else if (isInDay(current, target)) {
            sb.append((current.getTimeInMillis() - target.getTimeInMillis()) / 1000 / 60 / 60);
            sb.append("小时前");
        } else if (isInYear(current, target)) {
            sb.append(mDateFmt.format(targetDate));
        } else {
            sb.append(mYearDayFmt.format(targetDate));
        }

        return sb.toString();
    }

    /**
     * 判断目标时间是否在current时间前300s
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间在当前时间前300s内，否则返回false
     */
    private static boolean isRightNow(Calendar current, Calendar target) {
        // 300 * 1000 is five minutes in milliseconds; the comparison is strict, so exactly 300
        // seconds already counts as older.
        long interval = current.getTimeInMillis() - target.getTimeInMillis();
        return interval < 300 * 1000;
    }

    /**
     * 判断目标时间是否在current时间前1hour内
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间在当前时间前1hour内，否则返回false
     */
    private static boolean isInHour(Calendar current, Calendar target) {
        long interval = current.getTimeInMillis() - target.getTimeInMillis();
        return interval < 60 * 60 * 1000;
    }

    /**
     * 判断目标时间是否在current时间前1day内
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间在当前时间前1day内，否则返回false
     */
    private static boolean isInDay(Calendar current, Calendar target) {
        long interval = current.getTimeInMillis() - target.getTimeInMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000, which still fits in an int before it is widened for
        // the long comparison.
        return interval < 24 * 60 * 60 * 1000;
    }

    /**
     * 判断目标时间是否在current时间今年
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间在当前时间同一年，否则返回false
     */
    private static boolean isInYear(Calendar current, Calendar target) {
        return current.get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }

    /**
     * 判断目标时间的日期是在 current时间的日期的后一天
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间是在当前时间日期的第二天
     */
    private static boolean isNextDay(Calendar current, Calendar target) {
        // Copies current into a fresh calendar so that add leaves the caller's object unchanged;
        // add rolls over month and year, so December 31 becomes January 1 of the next year before
        // the three fields are compared.
        Calendar c = Calendar.getInstance();
        c.setTime(current.getTime());
        c.add(Calendar.DAY_OF_MONTH, 1);
        return ((c.get(Calendar.DAY_OF_MONTH)) == (target.get(Calendar.DAY_OF_MONTH)) && c.get(Calendar.MONTH) == target.get(Calendar.MONTH) && c.get(Calendar.YEAR) == target.get(Calendar.YEAR));
    }

    /**
     * 判断目标时间的日期是在 current时间的日期的前一天
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间是在当前时间日期的前一天
     */
    private static boolean isLastDay(Calendar current, Calendar target) {
        // Same approach backwards: a current date of January 1 becomes December 31 of the previous
        // year, so yesterday is found across month and year boundaries.
        Calendar c = Calendar.getInstance();
        c.setTime(current.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        return ((c.get(Calendar.DAY_OF_MONTH)) == (target.get(Calendar.DAY_OF_MONTH)) && c.get(Calendar.MONTH) == target.get(Calendar.MONTH) && c.get(Calendar.YEAR) == target.get(Calendar.YEAR));
    }

    /**
     * 判断目标时间的日期是在 current时间的同一天
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间是在当前时间日期的同一天
     */
    private static boolean isToday(Calendar current, Calendar target) {
        // Compares calendar date fields only, so the time of day plays no part.
        return ((current.get(Calendar.DAY_OF_MONTH)) == (target.get(Calendar.DAY_OF_MONTH)) && current.get(Calendar.MONTH) == target.get(Calendar.MONTH) && current.get(Calendar.YEAR) == target.get(Calendar.YEAR));
    }

    /**
     * 判断目标时间的日期是在 current时间的同一年
     *
     * @param target  目标时间
     * @param current 当前时间
     * @return true 如果目标时间是在当前时间的同一年
     */
    private static boolean isThisYear(Calendar current, Calendar target) {
        return current.get(Calendar.YEAR) == (target.get(Calendar.YEAR));
    }

    public static String getNowTime(){
        // Reads the current moment through android.text.format.Time, whose month is zero-based,
        // hence the +1; month and day are written without padding.
        Time time = new Time();
        time.setToNow();
        StringBuilder nowTime = new StringBuilder();
        nowTime.append(time.year);
        nowTime.append("年");
        nowTime.append(time.month+1);
        nowTime.append("月");
        nowTime.append(time.monthDay);
        nowTime.append("日");
        return nowTime.toString();
    }
}
