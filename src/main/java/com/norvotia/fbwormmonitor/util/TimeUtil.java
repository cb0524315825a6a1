package com.norvotia.fbwormmonitor.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Midnight of today plus the given number of days, as "yyyy-MM-dd HH:mm:ss": 0 gives the start
     * of today, 1 its end.
     */
    public static String getStartOrEndTime(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return DateUtil.datetimeFormat.format(calendar.getTime());
    }

    /**
     * The time as seconds since the epoch; 0 when it does not parse.
     */
    public static long getDateSeconds(String datetime) {
        Date date = DateUtil.StringDateTime(datetime);
        return date == null ? 0 : date.getTime() / 1000;
    }
}
