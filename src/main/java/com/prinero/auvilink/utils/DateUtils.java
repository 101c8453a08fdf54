/*
 * Formats, parses and splits dates for display: converts between Date, millisecond timestamps and
 * pattern strings, builds lists of the seven days of a week starting Monday, and turns durations
 * into text. All methods are static and keep no state; each formatting call creates its own
 * SimpleDateFormat, so no formatter is shared between threads. getWeekDatesOf chains parseDate
 * into the Calendar-based week builder, and the string helpers assume the "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss" layouts of the two pattern constants.
 */
package com.prinero.auvilink.utils;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    //日期格式
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    //时间格式
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String BLANK_FORMAT_C = "";
    public static final String BLANK_FORMAT_D = "";
    public static final String BLANK_FORMAT_E = "";

    /**
     * 格式化时间
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * 解析时间
     */
    public static Date parseDate(String date, String format) {
        Date d;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            d = sdf.parse(date);
        } catch (Exception ex) {
            Log.e("localException", ex.getMessage());
            d = null;
        }

        return d;
    }

    /**
     * 获取该日期所在周的七天（按 Date.getDay() 推算，从周一开始）
     */
    public static List<Date> getWeekDates(Date date) {
        // Date.getDay() gives 0 for Sunday through 6 for Saturday; remapping Sunday to 7 makes
        // weekDay the number of days back to the Sunday before the week for every day.
        int weekDay = date.getDay();
        if (weekDay == 0) {
            // 周日是这一周的最后一天
            weekDay = 7;
        }
        List<Date> result = new ArrayList<Date>();

        Long dateL = date.getTime();
        // Step back weekDay whole days, keeping the time of day; e.g. a Wednesday (3) goes back 3
        // days, and the loop then adds 1..7 days to give Monday through Sunday. The largest
        // product, 7 * 86400000 = 604800000, still fits in an int.
        dateL -= weekDay * 24 * 3600 * 1000;

        for (int i = 1; i <= 7; i++) {
            Date d = new Date();
            d.setTime(dateL + i * 24 * 3600 * 1000);
            result.add(i - 1, d);
        }

        return result;
    }

    /**
     * 获取该日期所在周的七天（按 Calendar 推算，从周一开始）
     */
    public static List<Date> getWeekDatesMondayStart(Date date) {
        List<Date> result = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so k is 0 for Sunday and 1..6 for
        // Monday..Saturday.
        int k = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (k < 0) {
            k = 0;
        }
        // Moving back k days (7 for a Sunday) lands on the Sunday before the week's Monday; e.g.
        // Wednesday, k = 3, moves back 3 days, and a Sunday is treated as the end of its week.
        if (k == 0) {
            // 获取到这一周的周一
            cal.add(Calendar.DAY_OF_MONTH, -7);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -k);
        }
        for (int i = 0; i < 7; i++) {
            // The day is added before reading, so the first entry is the Monday after the anchor
            // Sunday and the seventh is Sunday.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            result.add(i, cal.getTime());
        }
        return result;
    }

    public static String getWeekdayName(Date date) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(date);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            default:
                return "";
        }
    }

    public static List<Date> getWeekDatesOf(String date) {
        // parseDate returns null for an unparsable string, and that null is passed straight on to
        // Calendar.setTime.
        return getWeekDatesMondayStart(parseDate(date, DATE_FORMAT));
    }

    /**
     * Drops the first five characters "yyyy-", leaving "MM-dd"; input shorter than five characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String getMonthDay(String day) {
        // 形如 yyyy-MM-dd
        return day.substring(5);
    }

    /**
     * Keeps the first seven characters, "yyyy-MM".
     */
    public static String getYearMonth(String day) {
        // 形如 yyyy-MM-dd
        return day.substring(0, 7);
    }

    /**
     * 形如 dow-(MM-dd)
     */
    public static String formatDateWithMonthDay(String dow, String day) {
        // e.g. dow "Mon" with "yyyy-MM-dd" gives "Mon-(MM-dd)".
        StringBuffer sb = new StringBuffer();
        sb.append(dow)
                .append("-(")
                .append(getMonthDay(day))
                .append(")");
        return sb.toString();
    }

    public static List<Date> getCurrentWeekDates() {
        List<Date> result = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        Date currentDate = new Date(System.currentTimeMillis());
        cal.setTime(currentDate);
        // Days since Sunday: 0 for Sunday through 6 for Saturday; it decides how many days after
        // today are listed.
        int dayNumOfToday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //前一周的
        for (int i = 7; i > 0; i--) {
            // The seven passes add today minus i days for i = 7 down to 1, each from a fresh
            // Calendar at the current time.
            Calendar beforeCalendar = Calendar.getInstance(Locale.CHINA);
            beforeCalendar.add(Calendar.DAY_OF_MONTH, -i);
            result.add(beforeCalendar.getTime());
        }
        // Then 8 - dayNumOfToday entries from today onward: a Wednesday (3) adds 5 days, today
        // through Sunday, while a Sunday (0) adds 8, today through the next Sunday.
        int afterNum = 8 - dayNumOfToday;
        for (int i = 0; i < afterNum; i++) {
            Calendar afterCalendar = Calendar.getInstance(Locale.CHINA);
            afterCalendar.add(Calendar.DAY_OF_MONTH, i);
            result.add(afterCalendar.getTime());
        }
        return result;
    }

    public static void printCurrentWeek(String[] args) {
        List<Date> day = getWeekDates(new Date());

        for (Date date : day) {
            System.out.println(formatDate(date, ""));
        }
    }

    /**
     * 把毫秒转换成字符串
     *
     * @param format e.g."yyyy-MM-dd HH:mm:ss"
     * @return formatted string
     */
    public static String formatMillis(String format, long millis) {
        return DateFormat.format(format, millis).toString();
    }

    /**
     * 把毫秒转换成字符串
     *
     * @return formatted string
     */
    public static String formatTimestamp(String format, long millis) {
        // SimpleDateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is
        // boxed and formatted directly.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(millis);
    }

    /**
     * 把毫秒格式化成时长字符串
     */
    public static String formatDuration(int duration) {
        // Milliseconds are truncated to whole seconds before splitting; e.g. 3725000 ms gives 3725
        // s, so second 5, minutes 62 % 60 = 2 and hour 1, which selects the three-value format.
        duration /= 1000;

        int temp = duration;
        int second = temp % 60;
        temp /= 60;
        int min = temp % 60;
        int hour = temp / 60;

        if (hour > 0)
            return String.format(Locale.US, "", hour, min, second);
        else
            return String.format(Locale.US, "", min, second);
    }

    /**
     * 把秒格式化成时长字符串
     */
    public static String formatDurationText(int duration) {
        // Input is already in seconds; e.g. 3725 gives hour 1, min 2, second 5, 125 gives min 2
        // and second 5, and 45 gives only the seconds part.
        int second = duration % 60;
        int temp = duration / 60;
        int min = temp % 60;
        int hour = temp / 60;

        if (hour > 0)
            return hour + "" + min + "" + second + "";
        else if (min > 0)
            return min + "" + second + "";
        else
            return second + "";
    }

    public static int parseDateField(String timestamp, int field) {
        //YYYY-MM-DD hh:mm:ss
        int result = 0;
        // Both a date half and a time half separated by a space are required even for date fields,
        // because both are split before the switch; a field outside 0..5 returns 0.
        String[] blocks = timestamp.split(" ");
        String[] dateBlocks = blocks[0].split("-");
        String[] timeBlocks = blocks[1].split(":");
        switch (field) {
            case 0: // 年
                result = Integer.parseInt(dateBlocks[0]);
                break;
            case 1: // 月
                result = Integer.parseInt(dateBlocks[1]);
                break;
            case 2: // 日
                result = Integer.parseInt(dateBlocks[2]);
                break;
            case 3: // 时
                result = Integer.parseInt(timeBlocks[0]);
                break;
            case 4: // 分
                result = Integer.parseInt(timeBlocks[1]);
                break;
            case 5: // 秒
                result = Integer.parseInt(timeBlocks[2]);
                break;
        }
        return result;
    }
}
