/*
 * Reads and writes typed values in the private worm_config preferences file, opened through the
 * context WormApplication holds. put picks the editor method from the value's runtime type and get
 * picks the reader from the default's type, so a key has to be read with a default of the type it
 * was written with.
 */
package com.norvotia.fbwormmonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotia.fbwormmonitor.app.WormApplication;

/**
 * The app's settings, in one preferences file. get picks the stored type from the default's type.
 */
public class SpUtils {
    private static final String FILE_NAME = "worm_config";
    private static final String KEY_FIRST = "isFirst";

    private static SharedPreferences sp() {
        return WormApplication.getmContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double included, is stored as its toString text, so put(k, 1.5)
            // stores "1.5", which can only be read back as a String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after already sees the new value.
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException when the stored type differs from the default's,
     * e.g. an int key read with a Boolean default.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default returns null for an absent key.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * True until the privacy consent has been given.
     */
    public static boolean isFirst() {
        return sp().getBoolean(KEY_FIRST, true);
    }

    public static void putFirst() {
        put(KEY_FIRST, false);
    }

    /**
     * Reads the same file through the caller's context rather than the application's.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
