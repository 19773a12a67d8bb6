/*
 * Stores user preferences in one private SharedPreferences file and applies two of them to the UI:
 * the theme through AppCompat's default night mode, and the text scale through a Context wrapped
 * with a new configuration. Every accessor reopens the file by name, so any Context works and the
 * class holds no state. Setters write asynchronously with apply(). Only setTheme also pushes its
 * change to the UI; a new text scale takes effect only in contexts wrapped after it is stored.
 */
package com.alvalix.sounds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public final class SettingsManager {
    public static final String THEME_LIGHT = "light";
    public static final String THEME_SYSTEM = "system";
    public static final String THEME_DARK = "dark";

    private static final String KEY_THEME = "theme_mode";
    private static final String KEY_KEEP_SCREEN = "keep_screen_on";
    private static final String KEY_NOTIFICATIONS = "new_sound_notifications";
    private static final String KEY_CONTINUOUS = "continuous_play_v2";
    private static final String KEY_SPEED = "playback_speed";
    private static final String KEY_TEXT_SCALE = "text_scale";

    private SettingsManager() {
    }

    /**
     * All keys below live in this one file; renaming it would leave earlier values unread and
     * reset every setting to its default.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alvalix_settings", Context.MODE_PRIVATE);
    }

    public static String theme(Context context) {
        return prefs(context).getString(KEY_THEME, THEME_LIGHT);
    }

    public static void setTheme(Context context, String theme) {
        prefs(context).edit().putString(KEY_THEME, theme).apply();
        // apply() updates the in-memory preferences at once, so the theme() call inside applyTheme
        // already sees the new value.
        applyTheme(context);
    }

    public static void toggleTheme(Context context) {
        // Only a stored dark value switches to light; light, system or any other value switches to
        // dark.
        setTheme(context, THEME_DARK.equals(theme(context)) ? THEME_LIGHT : THEME_DARK);
    }

    public static void applyTheme(Context context) {
        String theme = theme(context);
        int mode;
        if (THEME_LIGHT.equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (THEME_SYSTEM.equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        // Changing the default night mode can recreate running activities, so it is set only when
        // the mode actually differs.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    public static float textScale(Context context) {
        return prefs(context).getFloat(KEY_TEXT_SCALE, 1.0f);
    }

    public static void setTextScale(Context context, float value) {
        // Example: 2.0 is stored as 1.35, 0.5 as 0.85, and 1.1 is kept. Reads are not clamped, so
        // textScale returns whatever float is stored.
        float clamped = Math.max(0.85f, Math.min(1.35f, value));
        prefs(context).edit().putFloat(KEY_TEXT_SCALE, clamped).apply();
    }

    public static Context wrapTextScale(Context base) {
        float scale = textScale(base);
        // Copies the current configuration so that only fontScale differs; the base Context's
        // resources are untouched, and callers must use the returned Context to see the new scale.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = scale;
        return base.createConfigurationContext(config);
    }

    public static boolean keepScreenOn(Context context) {
        return prefs(context).getBoolean(KEY_KEEP_SCREEN, true);
    }

    public static void setKeepScreenOn(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_KEEP_SCREEN, enabled).apply();
    }

    public static boolean notificationsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATIONS, false);
    }

    public static void setNotificationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
    }

    public static boolean continuousPlay(Context context) {
        return prefs(context).getBoolean(KEY_CONTINUOUS, true);
    }

    public static void setContinuousPlay(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_CONTINUOUS, enabled).apply();
    }

    public static float playbackSpeed(Context context) {
        return prefs(context).getFloat(KEY_SPEED, 1.0f);
    }

    public static void setPlaybackSpeed(Context context, float speed) {
        prefs(context).edit().putFloat(KEY_SPEED, speed).apply();
    }
}
