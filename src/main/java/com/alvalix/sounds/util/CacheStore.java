package com.alvalix.sounds.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the last good API response per key as Gson JSON in one SharedPreferences file, so screens
 * can show it before (or without) the network reply.
 */
public final class CacheStore {
    private static final String PREFS = "alvalix_response_cache";
    private static final Gson GSON = new Gson();

    private CacheStore() {
    }

    /**
     * Null when nothing is stored under the key or the stored JSON no longer parses as type.
     */
    public static <T> T get(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (Exception error) {
            return null;
        }
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    /**
     * Removes every cached response.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
