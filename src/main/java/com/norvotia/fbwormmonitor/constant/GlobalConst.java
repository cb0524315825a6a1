/*
 * Shared constants and shared mutable state: string keys for notification and interval settings, a
 * file-name constant, and a longitude/latitude pair held in static fields.
 */
package com.norvotia.fbwormmonitor.constant;

public class GlobalConst {
    public final static String INTERVAL = "INTERVAL";
    public final static String Application_FileName = "JNRS";
    /**
     * Static and not final, so it starts at 0.0 until some code assigns it, and every reader sees
     * the same last written value.
     */
    public static double longitude;//经度
    public static double latitude;//纬度

    public static final String IS_OPEN_ALARM_NOTIFICATION = "IS_OPEN_ALARM_NOTIFICATION";
    public static final String IS_OPEN_APP_NOTIFICATION = "IS_OPEN_APP_NOTIFICATION";
    public static final String NOTIFICATION_BEGIN_TIME = "NOTIFICATION_BEGIN_TIME";
    public static final String NOTIFICATION_END_TIME = "NOTIFICATION_END_TIME";
}
