package com.norvotia.fbwormmonitor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the platform takes them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
    public static SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static Date timeMillisToDate(long millis) {
        return new Date(millis);
    }

    public static Date DateAddDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date DateAddMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static String formatDatetime(long millis) {
        return datetimeFormat.format(new Date(millis));
    }

    public static long currentTimeMillisLong() {
        return System.currentTimeMillis();
    }

    public static String currentTimeMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or the same without seconds; null when neither fits.
     */
    public static Date StringDateTime(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Whether now lies in the daily window from begin to end; a window whose end is before its
     * begin runs over midnight.
     */
    public static boolean atTheCurrentTime(int beginHour, int beginMinute, int endHour, int endMinute) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMinute;
        int end = endHour * 60 + endMinute;
        return begin <= end ? minutes >= begin && minutes <= end : minutes >= begin || minutes <= end;
    }
}
