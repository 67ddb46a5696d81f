package com.jalvero.rentparking.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jalvero.rentparking.app.App;

/**
 * The app's settings in SharedPreferences: longs as longs, other values as JSON text.
 */
public class PrefsStore {

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("rentparking", Context.MODE_PRIVATE);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    /** Null when nothing is stored under key. */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = prefs().getString(key, null);
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        editor.apply();
    }
}
