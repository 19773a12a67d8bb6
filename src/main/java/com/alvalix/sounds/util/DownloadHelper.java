/*
 * Starts a download of a track's audio file and reports the resulting status together with a
 * download id. It returns early when the URL is blank, when DownloadStore already has a status for
 * the pair, or when the external Music directory is unavailable. On legacy Android the work is
 * handed to LegacyDownloadService. Otherwise a DownloadManager request is built and enqueued, then
 * recorded with DownloadStore.markQueued so later status checks see it.
 */
package com.alvalix.sounds.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.remote.LegacyTlsHelper;

import java.io.File;

public final class DownloadHelper {

    public static final String ACTION_DOWNLOAD_STATE_CHANGED =
            "com.alvalix.sounds.action.DOWNLOAD_STATE_CHANGED";

    private DownloadHelper() {}

    /**
     * An id of -1 means no new download was started by this call.
     */
    public static final class Result {
        public final DownloadStore.Status status;
        public final long downloadId;

        Result(DownloadStore.Status status, long downloadId) {
            this.status = status;
            this.downloadId = downloadId;
        }
    }

    public static Result enqueue(Context context, Track track, AudioFile audio) {
        if (audio == null || audio.getUrl() == null || audio.getUrl().trim().isEmpty()) {
            return new Result(DownloadStore.Status.NONE, -1L);
        }

        // Any status other than NONE is returned as is, so a file already queued or stored is not
        // enqueued a second time.
        DownloadStore.Status currentStatus = DownloadStore.status(context, track, audio);
        if (currentStatus != DownloadStore.Status.NONE) {
            return new Result(currentStatus, -1L);
        }

        // Null means external storage is not available, so no download is attempted.
        if (context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) == null) {
            return new Result(DownloadStore.Status.NONE, -1L);
        }

        // Older Android versions use the app's own download service instead of DownloadManager
        if (LegacyTlsHelper.isLegacyAndroid()) {
            long id = LegacyDownloadService.enqueue(context, track, audio);
            // Only a positive id counts as queued; otherwise NONE is reported, with the id passed
            // through unchanged.
            return new Result(id > 0L ? DownloadStore.Status.QUEUED : DownloadStore.Status.NONE, id);
        }

        // Only the target file's name is taken from here.
        File file = DownloadStore.targetFile(context, track, audio);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audio.getUrl()));
        request.setTitle(track == null ? "Seda To Seda" : track.displayTitle());
        request.setDescription("دانلود از صدا تو صدا");
        request.setMimeType(audio.getMimeType() == null ? "audio/mpeg" : audio.getMimeType());
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Only the target file's name is used. It is saved under AlvaLix in the app's external
        // Music directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, "AlvaLix/" + file.getName());

        // A null service is reported as NONE and nothing is recorded in the store.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return new Result(DownloadStore.Status.NONE, -1L);
        }

        long id = manager.enqueue(request);
        // Recorded only after a successful enqueue, so the stored id always refers to a real
        // request.
        DownloadStore.markQueued(context, track, audio, id);
        return new Result(DownloadStore.Status.QUEUED, id);
    }
}
