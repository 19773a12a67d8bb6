package com.alvalix.sounds.data.local;

/**
 * One row of the history table, one per track id. playedAt orders the list, newest first.
 */
public class HistoryEntity {
    public long trackId;
    public String title;
    public String coverUrl;
    public String audioUrl;
    public String quality;
    public String permalink;
    public long playedAt;
}
