/*
 * Gson result of getSounds and getFreshSounds; pagination tells whether another page can be asked
 * for, and data stays null if absent.
 */
package com.alvalix.sounds.data.model;

import java.util.List;

/**
 * {"success":…, "data":[track…], "pagination":{…}}
 */
public class TrackListResponse {
    private boolean success;
    private List<Track> data;
    private Pagination pagination;

    public boolean isSuccess() {
        return success;
    }

    public List<Track> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
