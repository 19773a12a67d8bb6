/*
 * Holds one pending track queue and index in static fields under the class lock: set copies and
 * clamps, and consume returns a copy then resets, so each set is read at most once.
 */
package com.alvalix.sounds.player;

import com.alvalix.sounds.data.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tiny synchronized handoff of a track queue and selected index to the player screen.
 */
public final class PlayerLaunchStore {

    public static final class LaunchData {
        public final List<Track> tracks;
        public final int selectedIndex;

        LaunchData(List<Track> tracks, int selectedIndex) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
        }
    }

    private static List<Track> tracks = Collections.emptyList();
    private static int selectedIndex = 0;

    private PlayerLaunchStore() {
    }

    public static synchronized void set(List<Track> source, int index) {
        if (source == null || source.isEmpty()) {
            clear();
            return;
        }
        // Copied so later changes to the caller's list do not reach the stored queue.
        tracks = new ArrayList<>(source);
        // Clamped into range, e.g. index 5 with 3 tracks gives 2.
        selectedIndex = Math.max(0, Math.min(index, tracks.size() - 1));
    }

    public static synchronized LaunchData consume() {
        // With nothing set, or after an earlier consume, this returns an empty list and index 0.
        LaunchData data = new LaunchData(new ArrayList<>(tracks), selectedIndex);
        clear();
        return data;
    }

    public static synchronized void clear() {
        tracks = Collections.emptyList();
        selectedIndex = 0;
    }
}
