/*
 * Holds shared string constants: a preferences file name with a default quality, keys for intent
 * extras, and the filter and mode values.
 */
package com.alvalix.sounds;

public final class AppConstants {

    /**
     * Private so the class cannot be instantiated; being final, it cannot be subclassed either.
     */
    private AppConstants() {
        // Utility constants class.
    }

    public static final String PREFS_NAME = "alvalix_settings";
    public static final String DEFAULT_QUALITY = "original";

    /**
     * The quoted strings, not the field names, are the real keys; EXTRA_TRACK_JSON is
     * "sound_json", so editing a value changes the key that every reader must use.
     */
    public static final String EXTRA_TRACK_JSON = "sound_json";
    public static final String EXTRA_TRACK_ID = "sound_id";
    public static final String EXTRA_QUEUE_JSON = "queue_json";
    public static final String EXTRA_QUEUE_INDEX = "queue_index";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TITLE = "page_title";
    public static final String EXTRA_FILTER_TYPE = "filter_type";
    public static final String EXTRA_FILTER_VALUE = "filter_value";
    public static final String EXTRA_PLAYLIST_FOLDER = "playlist_folder";

    public static final String FILTER_LATEST = "latest";
    public static final String FILTER_POPULAR = "popular";
    public static final String FILTER_CATEGORY = "category";

    public static final String MODE_FAVORITES = "favorites";
    public static final String MODE_HISTORY = "history";
    public static final String MODE_PLAYLIST = "playlist";
    public static final String MODE_DOWNLOADS = "downloads";

}
