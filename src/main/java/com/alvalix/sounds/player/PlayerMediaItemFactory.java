/*
 * Builds a Media3 MediaItem from a Track: picks an audio file by preferred quality, stores the
 * track and file details in metadata extras, and streams from a downloaded local file when one
 * exists for that quality, else from the normalized remote URL. createQueue maps a list and drops
 * tracks that give no item.
 */
package com.alvalix.sounds.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import com.google.gson.Gson;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.DownloadStore;

import java.util.ArrayList;
import java.util.List;

/** Central Track -> Media3 MediaItem conversion. Keep URL/local/MIME rules in one place. */
public final class PlayerMediaItemFactory {
    /**
     * PlaybackStateStore reads EXTRA_TRACK_JSON and EXTRA_QUALITY back, so changing those keys
     * breaks restoring saved queues.
     */
    public static final String EXTRA_TRACK_JSON = "track_json";
    public static final String EXTRA_TRACK_ID = "track_id";
    public static final String EXTRA_QUALITY = "quality";
    public static final String EXTRA_PERMALINK = "permalink";
    public static final String EXTRA_MIME_TYPE = "mime_type";

    private static final Gson GSON = new Gson();

    private PlayerMediaItemFactory() {}

    public static MediaItem create(Context context, Track track, String preferredQuality) {
        AudioFile audioFile = AudioUtils.findPreferred(track, preferredQuality);
        // Returns null when there is no track or no audio file for it.
        if (track == null || audioFile == null) return null;

        Bundle extras = new Bundle();
        extras.putLong(EXTRA_TRACK_ID, track.getId());
        // Stores the quality of the file actually picked, which can differ from preferredQuality.
        extras.putString(EXTRA_QUALITY, audioFile.getQuality());
        extras.putString(EXTRA_PERMALINK, track.getPermalink());
        // The full Track JSON lets a saved queue be rebuilt later from the extras alone.
        extras.putString(EXTRA_TRACK_JSON, GSON.toJson(track));
        extras.putString(EXTRA_MIME_TYPE, audioFile.getMimeType());

        MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                .setTitle(track.displayTitle())
                .setExtras(extras);
        String cover = track.coverUrl();
        if (cover != null && !cover.isEmpty()) {
            // Trimmed and spaces encoded, e.g. "covers/a b.jpg" becomes "covers/a%20b.jpg".
            String safeCover = cover.trim().replace(" ", "%20");
            metadata.setArtworkUri(Uri.parse(safeCover));
        }

        Uri localUri = DownloadStore.localUri(context, track, audioFile.getQuality());
        String remoteUrl = AudioUtils.normalizeRemoteUrl(audioFile.getUrl());
        // Returns null when there is neither a downloaded file nor a remote URL.
        if (localUri == null && remoteUrl.isEmpty()) return null;

        // Prefer the downloaded file; otherwise stream the remote URL.
        Uri uri = localUri != null ? localUri : Uri.parse(remoteUrl);
        // The media id is the track id as text; PlaybackStateStore matches on it to find the
        // current item.
        MediaItem.Builder item = new MediaItem.Builder()
                .setMediaId(String.valueOf(track.getId()))
                .setUri(uri);
        // MIME type is set only when it is not blank.
        if (audioFile.getMimeType() != null && !audioFile.getMimeType().trim().isEmpty()) {
            item.setMimeType(audioFile.getMimeType());
        }
        return item.setMediaMetadata(metadata.build()).build();
    }

    /**
     * A null list gives an empty result; tracks that give no item are dropped, so result positions
     * can differ from input positions.
     */
    public static List<MediaItem> createQueue(Context context, List<Track> tracks, String preferredQuality) {
        List<MediaItem> result = new ArrayList<>();
        if (tracks == null) return result;
        for (Track track : tracks) {
            MediaItem item = create(context, track, preferredQuality);
            if (item != null) result.add(item);
        }
        return result;
    }
}
