package com.ralnevel.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences in the app's default preference file. putValue, remove and clear are staged
 * in one editor and written by save(); the getters read what was last saved. A value stored as text
 * (e.g. by a pushed preference) is converted by the typed getters: "1"/"true" is true.
 */
public class SharedPreferenceUtil {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static String getString(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null ? "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()) : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString().trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putValue(String key, String value) {
        editor.putString(key, value);
    }

    public static void putValue(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static void putValue(String key, int value) {
        editor.putInt(key, value);
    }

    public static void putValue(String key, long value) {
        editor.putLong(key, value);
    }

    public static void remove(String key) {
        editor.remove(key);
    }

    public static void clear() {
        editor.clear();
    }

    public static void save() {
        editor.commit();
    }
}
