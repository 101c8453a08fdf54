package com.prinero.auvilink.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /** Minutes from GMT as "GMT+08:00" / "GMT-03:30". */
    public static String formatGmtOffset(long minutes) {
        String sign = minutes < 0 ? "-" : "+";
        long abs = Math.abs(minutes);
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, abs / 60, abs % 60);
    }

    /** "year-month-day hour:minute:second" (padding optional) in the phone's zone, in ms; 0 if it does not parse. */
    public static Long parseTime(String time) {
        try {
            return new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
