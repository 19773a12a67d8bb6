package com.alvalix.sounds.data.local;

/**
 * One row of the favorites table. savedAt orders the list, newest first.
 */
public class FavoriteEntity {
    public long trackId;
    public String title;
    public String coverUrl;
    public String audioUrl;
    public String quality;
    public String permalink;
    public long savedAt;
}
