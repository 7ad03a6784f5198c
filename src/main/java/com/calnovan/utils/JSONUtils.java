/*
 * Null-tolerant getters for org.json values. A null container yields 0, an empty string or null
 * instead of throwing, and a missing key follows the opt defaults.
 */
package com.calnovan.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
    public static int getInt(JSONObject object, String key) {
        // optInt also converts numeric strings, and it gives 0 for a missing or unconvertible
        // value.
        return object == null ? 0 : object.optInt(key);
    }

    public static long getLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key);
    }

    public static String getString(JSONObject object, String key) {
        // optString gives an empty string for a missing key, so a null object and an absent key
        // read the same.
        return object == null ? "" : object.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
