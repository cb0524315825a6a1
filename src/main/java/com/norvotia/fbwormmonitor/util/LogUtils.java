/*
 * Logs an error tagged with the class's simple name; a null message logs as "null".
 */
package com.norvotia.fbwormmonitor.util;

import android.util.Log;

public class LogUtils {
    public static void e(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), String.valueOf(msg));
    }
}
