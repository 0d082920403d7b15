package com.ralnevel.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own preference file, kept apart from SharedPreferenceUtil's. clear() is staged and
 * written by save().
 */
public class UserPreferenceUtil {

    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
    }

    public static void clear() {
        editor.clear();
    }

    public static void save() {
        editor.commit();
    }
}
