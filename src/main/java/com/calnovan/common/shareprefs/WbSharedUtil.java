package com.calnovan.common.shareprefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSON objects, ints and longs in one private preferences file, keeping JSON as its string
 * form. Reads fall back to null for JSON and 0 for numbers, so a stored 0 looks the same as a
 * missing key.
 */
public class WbSharedUtil {
    private static final String PREFS_NAME = "wb_shared";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static JSONObject getComJson(Context context, String key) {
        String value = getPrefs(context).getString(key, null);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            // Stored text that no longer parses reads as null, just like a missing key.
            return null;
        }
    }

    public static void setComJson(Context context, String key, JSONObject value) {
        // A null object removes the key, because putString with null acts as a remove. apply
        // writes to disk in the background, but later reads in this process see the new value at
        // once.
        getPrefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static int getComInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setComInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getComLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void setComLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
