/*
 * Gson result of getSound; data is null when the reply lacks it.
 */
package com.alvalix.sounds.data.model;

/**
 * {"success":…, "data":track}
 */
public class TrackDetailResponse {
    private boolean success;
    private Track data;

    public boolean isSuccess() {
        return success;
    }

    public Track getData() {
        return data;
    }
}
