/*
 * Converts tracks into favorite and history rows for local storage, and turns those rows back into
 * minimal Track objects. Each saved row keeps only the id, title, cover, permalink and one audio
 * file with its quality, plus a timestamp. Restoring builds a Track around those fields, with that
 * file as its only and primary audio. The list conversions keep input order, and a null list
 * yields an empty one.
 */
package com.alvalix.sounds.util;

import com.alvalix.sounds.data.local.FavoriteEntity;
import com.alvalix.sounds.data.local.HistoryEntity;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Cover;
import com.alvalix.sounds.data.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackMapper {
    private TrackMapper() {
    }

    public static FavoriteEntity toFavorite(Track track, String selectedQuality) {
        // Picks one file for the chosen quality; if none is returned, the favorite is stored with
        // null audio and quality, and it restores as not playable.
        AudioFile best = AudioUtils.findPreferred(track, selectedQuality);
        FavoriteEntity entity = new FavoriteEntity();
        entity.trackId = track.getId();
        // A null title is stored as an empty string.
        entity.title = safe(track.displayTitle());
        entity.coverUrl = track.coverUrl();
        entity.audioUrl = best == null ? null : best.getUrl();
        entity.quality = best == null ? null : best.getQuality();
        entity.permalink = track.getPermalink();
        entity.savedAt = System.currentTimeMillis();
        return entity;
    }

    /**
     * file must be non-null, because its URL and quality are read directly.
     */
    public static HistoryEntity toHistory(Track track, AudioFile file) {
        HistoryEntity entity = new HistoryEntity();
        entity.trackId = track.getId();
        entity.title = safe(track.displayTitle());
        entity.coverUrl = track.coverUrl();
        entity.audioUrl = file.getUrl();
        entity.quality = file.getQuality();
        entity.permalink = track.getPermalink();
        entity.playedAt = System.currentTimeMillis();
        return entity;
    }

    public static List<Track> fromFavorites(List<FavoriteEntity> entities) {
        List<Track> out = new ArrayList<>();
        if (entities != null) for (FavoriteEntity entity : entities) out.add(fromFavorite(entity));
        return out;
    }

    public static List<Track> fromHistory(List<HistoryEntity> entities) {
        List<Track> out = new ArrayList<>();
        if (entities != null) for (HistoryEntity entity : entities) out.add(fromHistoryEntity(entity));
        return out;
    }

    private static Track fromFavorite(FavoriteEntity entity) {
        return buildTrack(entity.trackId, entity.title, entity.coverUrl, entity.audioUrl, entity.quality, entity.permalink);
    }

    private static Track fromHistoryEntity(HistoryEntity entity) {
        return buildTrack(entity.trackId, entity.title, entity.coverUrl, entity.audioUrl, entity.quality, entity.permalink);
    }

    private static Track buildTrack(long id, String title, String cover, String audio, String quality, String permalink) {
        Track track = new Track();
        track.setId(id);
        track.setTitle(title);
        track.setPermalink(permalink);
        // A null or empty audio URL marks the track unplayable, but the single file entry is still
        // attached.
        track.setPlayable(audio != null && !audio.isEmpty());
        Cover trackCover = new Cover();
        // One stored URL serves as both the large image and the thumbnail.
        trackCover.setLarge(cover);
        trackCover.setThumbnail(cover);
        track.setCover(trackCover);
        // The stored quality fills the first two constructor arguments, and the last is left null.
        AudioFile file = new AudioFile(quality, quality, audio, null);
        track.setFiles(Collections.singletonList(file));
        track.setPrimaryAudio(file);
        return track;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
