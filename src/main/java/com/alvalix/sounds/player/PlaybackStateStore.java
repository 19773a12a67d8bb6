/*
 * Saves the player's queue as one Gson JSON entry in SharedPreferences and rebuilds it later. save
 * reads each item's serialized Track and quality from the metadata extras written by
 * PlayerMediaItemFactory, along with index, position, play-when-ready, repeat mode, speed and
 * current media id. restore turns the tracks back into MediaItems through the same factory and
 * picks the start item, while getResumeInfo reads just the current track and position without
 * building a queue. Parse failures give null instead of throwing.
 */
package com.alvalix.sounds.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.google.gson.Gson;
import com.alvalix.sounds.data.model.Track;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackStateStore {

    /**
     * Result of getResumeInfo: the saved current track and a non-negative position.
     */
    public static final class ResumeInfo {
        public final Track track;
        public final long positionMs;

        ResumeInfo(Track track, long positionMs) {
            this.track = track;
            this.positionMs = positionMs;
        }
    }


    private static final String PREFS = "playback_session_state";
    private static final String KEY_STATE = "state_json";
    private static final Gson GSON = new Gson();

    private PlaybackStateStore() {
    }

    /**
     * Returns null for a null context, no entry, an empty queue or JSON that does not parse.
     */
    public static ResumeInfo getResumeInfo(Context context) {
        if (context == null) return null;
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_STATE, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            SavedState saved = GSON.fromJson(json, SavedState.class);
            if (saved == null || saved.items == null || saved.items.isEmpty()) return null;
            // Index is clamped into the list, e.g. currentIndex 7 with 3 items gives 2, and -1
            // gives 0.
            int index = Math.max(0, Math.min(saved.currentIndex, saved.items.size() - 1));
            SavedItem item = saved.items.get(index);
            // As in restore, the stored media id (the track id) wins over the index, which skipped
            // items can shift.
            for (SavedItem candidate : saved.items) {
                if (candidate != null && candidate.track != null && saved.currentMediaId != null
                        && saved.currentMediaId.equals(String.valueOf(candidate.track.getId()))) {
                    item = candidate;
                    break;
                }
            }
            if (item == null || item.track == null) return null;
            return new ResumeInfo(item.track, Math.max(0L, saved.positionMs));
        } catch (Exception ignored) {
            return null;
        }
    }


    static void save(Context context, Player player) {
        if (context == null || player == null) {
            return;
        }
        // An empty queue deletes the entry instead of writing an empty snapshot.
        if (player.getMediaItemCount() <= 0) {
            clear(context);
            return;
        }

        SavedState state = new SavedState();
        state.currentIndex = player.getCurrentMediaItemIndex();
        state.positionMs = Math.max(0L, player.getCurrentPosition());
        // A queue that has finished is stored as not playing, so restore does not start playing at
        // the end.
        state.playWhenReady = player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        state.repeatMode = player.getRepeatMode();
        state.speed = player.getPlaybackParameters().speed;
        MediaItem current = player.getCurrentMediaItem();
        state.currentMediaId = current == null ? null : current.mediaId;

        // Items with no extras or no track JSON are skipped, so the stored list can be shorter
        // than the queue and currentIndex can point elsewhere; currentMediaId covers that case.
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            Bundle extras = player.getMediaItemAt(i).mediaMetadata.extras;
            if (extras == null) {
                continue;
            }
            String trackJson = extras.getString(PlayerMediaItemFactory.EXTRA_TRACK_JSON);
            if (TextUtils.isEmpty(trackJson)) {
                continue;
            }
            try {
                Track track = GSON.fromJson(trackJson, Track.class);
                if (track == null) {
                    continue;
                }
                SavedItem item = new SavedItem();
                item.track = track;
                // This is the quality of the file actually chosen, reused as the preferred quality
                // on restore.
                item.quality = extras.getString(PlayerMediaItemFactory.EXTRA_QUALITY);
                state.items.add(item);
            } catch (Exception ignored) {
                // Corrupt snapshot entries must not break playback.
            }
        }

        // If no item could be serialized, the earlier snapshot is kept rather than overwritten or
        // cleared.
        if (!state.items.isEmpty()) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_STATE, GSON.toJson(state))
                    .apply();
        }
    }

    static RestoredState restore(Context context) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_STATE, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SavedState state = GSON.fromJson(json, SavedState.class);
            if (state == null || state.items == null || state.items.isEmpty()) {
                return null;
            }

            List<MediaItem> mediaItems = new ArrayList<>();
            for (SavedItem item : state.items) {
                if (item == null || item.track == null) {
                    continue;
                }
                // The factory returns null when a track has no usable source any more; such items
                // are dropped, which shifts indices.
                MediaItem mediaItem = PlayerMediaItemFactory.create(context, item.track, item.quality);
                if (mediaItem != null) {
                    mediaItems.add(mediaItem);
                }
            }
            if (mediaItems.isEmpty()) {
                return null;
            }

            // A media id match wins over the stored index. Example: current id "42" saved at index
            // 2; if item 0 is dropped, the search finds it at 1, where the index alone would pick
            // the wrong track.
            int startIndex = -1;
            if (!TextUtils.isEmpty(state.currentMediaId)) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    if (state.currentMediaId.equals(mediaItems.get(i).mediaId)) {
                        startIndex = i;
                        break;
                    }
                }
            }
            if (startIndex == -1) {
                startIndex = Math.max(0, Math.min(state.currentIndex, mediaItems.size() - 1));
            }

            RestoredState restored = new RestoredState();
            restored.mediaItems = mediaItems;
            restored.startIndex = startIndex;
            restored.positionMs = Math.max(0L, state.positionMs);
            restored.playWhenReady = state.playWhenReady;
            restored.repeatMode = state.repeatMode;
            // A speed of zero or less falls back to normal speed 1.
            restored.speed = state.speed > 0f ? state.speed : 1f;
            return restored;
        } catch (Exception ignored) {
            return null;
        }
    }

    static void clear(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_STATE)
                .apply();
    }

    /**
     * Values handed to PlaybackService for setMediaItems and the related setters.
     */
    static final class RestoredState {
        List<MediaItem> mediaItems;
        int startIndex;
        long positionMs;
        boolean playWhenReady;
        @Player.RepeatMode
        int repeatMode;
        float speed;
    }

    /**
     * Gson writes these field names as JSON keys, so renaming a field stops older snapshots from
     * filling it.
     */
    private static final class SavedState {
        List<SavedItem> items = new ArrayList<>();
        int currentIndex;
        long positionMs;
        boolean playWhenReady;
        @Player.RepeatMode
        int repeatMode;
        float speed = 1f;
        String currentMediaId;
    }

    private static final class SavedItem {
        Track track;
        String quality;
    }
}
