/*
 * Records which track and audio file pairs are downloaded or still in progress, kept as one JSON
 * map of Record objects in a private SharedPreferences entry. Every public method is synchronized
 * and works as read, change, save: records() loads the map, the method edits it, and save() writes
 * it back. Lookups first check the expected target file on disk. Failing that, findRecord locates
 * a stored record by its v2 key, its legacy key, or a scan on URL or content id plus position, and
 * a playable URI is then resolved from the record's path, its stored URI or DownloadManager.
 * Legacy records are never queried from DownloadManager; their state changes only through the
 * markLegacy calls.
 */
package com.alvalix.sounds.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DownloadStore {
    /**
     * QUEUED covers DownloadManager's pending, running and paused states, and also legacy records
     * whose queued or running state is still fresh.
     */
    public enum Status {NONE, QUEUED, DOWNLOADED}

    private static final String PREFS = "alvalix_downloads";
    private static final String KEY_RECORDS = "records";
    /**
     * Six hours in milliseconds. A legacy record still queued or running this long after its last
     * update counts as abandoned, and status() deletes it.
     */
    private static final long LEGACY_STALE_MS = 6L * 60L * 60L * 1000L;
    private static final String STATE_QUEUED = "queued";
    private static final String STATE_RUNNING = "running";
    private static final String STATE_COMPLETED = "completed";
    private static final String STATE_FAILED = "failed";
    private static final Gson GSON = new Gson();
    /**
     * Deserializing through this type yields a LinkedHashMap, which keeps insertion order. The
     * fallback scan in findRecord and the output order of downloadedTracks both follow that order.
     */
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Record>>() {
    }.getType();

    /**
     * Gson writes and reads the public fields by name, so renaming a field changes its JSON key,
     * and values already stored under the old name no longer load.
     */
    public static class Record {
        /**
         * DownloadManager id. A value of zero or less means there is none, and status() then
         * returns NONE unless a file or URI already resolves.
         */
        public long downloadId;

        public String key;
        public String quality;
        public String path;
        /**
         * Last URI found readable, written by rememberResolvedUri. It is checked before
         * DownloadManager is asked again.
         */
        public String localUri;
        public String remoteUrl;
        /**
         * Kept with position so findRecord can still match this record when the key computed for a
         * track differs from the one it was stored under.
         */
        public long contentPostId;
        public int position;
        /**
         * The whole track is serialized so downloadedTracks can rebuild its list from stored
         * records alone.
         */
        public Track track;
        public boolean legacy;
        public String state;
        public long createdAt;
        /**
         * Epoch milliseconds. The legacy staleness check uses this value, falling back to
         * createdAt when it is zero.
         */
        public long updatedAt;
    }

    /**
     * Pairs a record with the map key it was actually found under. That key may be a legacy key or
     * some other entry's key, so updates and removals must use mapKey and not key(track, file).
     */
    private static final class RecordMatch {
        final String mapKey;
        final Record record;

        RecordMatch(String mapKey, Record record) {
            this.mapKey = mapKey;
            this.record = record;
        }
    }

    private DownloadStore() {
    }

    /**
     * Builds "v2_" + content post id + "_" + a fingerprint of the file URL; a track with content
     * id 42 gives "v2_42_" followed by the fingerprint. A null file fingerprints the empty string.
     */
    public static String key(Track track, AudioFile file) {
        return "v2_" + contentPostId(track) + "_" + AudioUtils.shortUrlFingerprint(file == null ? "" : file.getUrl());
    }

    /**
     * Track id plus quality, using "auto" when quality is missing: track 7 with no quality gives
     * "7_auto". This key is only looked up, never written.
     */
    private static String legacyKey(Track track, AudioFile file) {
        String quality = file == null || file.getQuality() == null ? "auto" : file.getQuality();
        return (track == null ? 0L : track.getId()) + "_" + quality;
    }

    /**
     * Uses the app-specific external Music directory, or files/Music in internal storage when
     * getExternalFilesDir returns null, with an AlvaLix subfolder created on demand.
     */
    public static File targetFile(Context context, Track track, AudioFile file) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (root == null) root = new File(context.getFilesDir(), "Music");
        File dir = new File(root, "AlvaLix");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, AudioUtils.safeFilename(track, file));
    }

    /**
     * Returns null when the track has no file for this quality or nothing readable is found. A URI
     * resolved through a record is saved back into that record.
     */
    public static synchronized Uri localUri(Context context, Track track, String quality) {
        AudioFile file = AudioUtils.findPreferred(track, quality);
        if (file == null) return null;

        File direct = targetFile(context, track, file);
        if (isCompleteFile(direct)) return Uri.fromFile(direct);

        LinkedHashMap<String, Record> records = records(context);
        RecordMatch match = findRecord(records, track, file);
        if (match == null || match.record == null) return null;

        Uri resolved = resolveRecordUri(context, match.record);
        if (resolved != null) rememberResolvedUri(context, records, match, resolved);
        return resolved;
    }

    public static synchronized Status status(Context context, Track track, AudioFile file) {
        if (track == null || file == null) return Status.NONE;

        File direct = targetFile(context, track, file);
        // A non-empty file at the expected path wins without touching stored records.
        if (isCompleteFile(direct)) return Status.DOWNLOADED;

        LinkedHashMap<String, Record> records = records(context);
        RecordMatch match = findRecord(records, track, file);
        if (match == null || match.record == null) return Status.NONE;

        Record record = match.record;
        File recordFile = fileForRecord(record);
        // Readable means a non-empty file URI, or a content URI that opens with a length other
        // than zero.
        if (isCompleteFile(recordFile) || isReadableUri(context, parseUri(record.localUri))) return Status.DOWNLOADED;

        if (record.downloadId <= 0L) return Status.NONE;
        // Legacy downloads have no DownloadManager entry to ask. The stored state is trusted only
        // while it is active and fresh: a running record last updated 7 hours ago exceeds the
        // 6-hour limit and is deleted. Completed or failed legacy records with no file are deleted
        // too.
        if (record.legacy) {
            boolean activeState = STATE_QUEUED.equals(record.state) || STATE_RUNNING.equals(record.state);
            long touchedAt = record.updatedAt > 0L ? record.updatedAt : record.createdAt;
            if (activeState && System.currentTimeMillis() - touchedAt <= LEGACY_STALE_MS) return Status.QUEUED;
            records.remove(match.mapKey);
            save(context, records);
            return Status.NONE;
        }

        // From here on the record is non-legacy with a positive id, so DownloadManager holds the
        // live status.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return Status.NONE;

        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(record.downloadId))) {
            if (!cursor.moveToFirst()) return Status.NONE;
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                return Status.QUEUED;
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Uri completedUri = resolveSuccessfulDownloadUri(context, manager, cursor, record, direct, recordFile);
                if (completedUri != null) {
                    rememberResolvedUri(context, records, match, completedUri);
                    return Status.DOWNLOADED;
                }
                // A successful download is reported as DOWNLOADED even when no readable location
                // is found; only its state is marked completed.
                record.state = STATE_COMPLETED;
                record.updatedAt = System.currentTimeMillis();
                records.put(match.mapKey, record);
                save(context, records);
                return Status.DOWNLOADED;
            }
            if (status == DownloadManager.STATUS_FAILED) {
                // Deleting the failed record makes later calls return NONE without asking
                // DownloadManager again.
                records.remove(match.mapKey);
                save(context, records);
            }
            return Status.NONE;
        } catch (Exception error) {
            return Status.NONE;
        }
    }

    public static synchronized void markQueued(Context context, Track track, AudioFile file, long id) {
        markQueued(context, track, file, id, false);
    }

    public static synchronized void markLegacyQueued(Context context, Track track, AudioFile file, long id) {
        markQueued(context, track, file, id, true);
    }

    /**
     * Always builds a fresh record in the queued state with no localUri, so earlier resolution
     * data is dropped. An existing match under another key is removed first, leaving one entry per
     * track and file.
     */
    private static void markQueued(Context context, Track track, AudioFile file, long id, boolean legacy) {
        LinkedHashMap<String, Record> records = records(context);
        Record record = new Record();
        record.downloadId = id;
        record.key = key(track, file);
        record.quality = file == null ? null : file.getQuality();
        record.path = targetFile(context, track, file).getAbsolutePath();
        record.localUri = null;
        record.remoteUrl = normalizedUrl(file == null ? null : file.getUrl());
        record.contentPostId = contentPostId(track);
        record.position = track == null ? 0 : track.getPosition();
        record.track = track;
        record.createdAt = System.currentTimeMillis();
        record.updatedAt = record.createdAt;
        record.legacy = legacy;
        record.state = STATE_QUEUED;

        RecordMatch existing = findRecord(records, track, file);
        if (existing != null && !record.key.equals(existing.mapKey)) records.remove(existing.mapKey);
        records.put(record.key, record);
        save(context, records);
    }

    /**
     * These overloads compute only the v2 key, so they update a record only when it is stored
     * under exactly that key; legacy-key or fallback matches are left untouched.
     */
    public static synchronized void markLegacyRunning(Context context, Track track, AudioFile file) {
        markLegacyRunning(context, key(track, file));
    }

    public static synchronized void markLegacyCompleted(Context context, Track track, AudioFile file) {
        markLegacyCompleted(context, key(track, file));
    }

    public static synchronized void markLegacyFailed(Context context, Track track, AudioFile file) {
        markLegacyFailed(context, key(track, file));
    }

    public static synchronized void markLegacyRunning(Context context, String itemKey) {
        updateLegacyState(context, itemKey, STATE_RUNNING, false);
    }

    public static synchronized void markLegacyCompleted(Context context, String itemKey) {
        updateLegacyState(context, itemKey, STATE_COMPLETED, false);
    }

    public static synchronized void markLegacyFailed(Context context, String itemKey) {
        updateLegacyState(context, itemKey, STATE_FAILED, true);
    }

    /**
     * An unknown key does nothing. A failed state removes the record; any other state marks it
     * legacy and refreshes updatedAt.
     */
    private static void updateLegacyState(Context context, String itemKey, String state, boolean remove) {
        LinkedHashMap<String, Record> records = records(context);
        Record record = records.get(itemKey);
        if (record == null) return;
        if (remove) {
            records.remove(itemKey);
        } else {
            record.legacy = true;
            record.state = state;
            record.updatedAt = System.currentTimeMillis();
            records.put(itemKey, record);
        }
        save(context, records);
    }

    /**
     * Each record is tested through localUri and status, which read preferences again and may save
     * or delete entries. Those writes change only the stored copy, not this loop's snapshot.
     */
    public static synchronized List<Track> downloadedTracks(Context context) {
        LinkedHashMap<String, Record> records = records(context);
        List<Track> result = new ArrayList<>();
        Set<String> seenContentKeys = new HashSet<>();
        for (Record record : new ArrayList<>(records.values())) {
            if (record == null || record.track == null) continue;
            AudioFile file = AudioUtils.findPreferred(record.track, record.quality);
            if (file == null) continue;
            Uri localUri = localUri(context, record.track, record.quality);
            Status status = localUri != null ? Status.DOWNLOADED : status(context, record.track, file);
            if (status != Status.DOWNLOADED) continue;
            // Deduplicates by resolved URI string, or by v2 key when none resolved, so two records
            // pointing at the same file yield one track.
            String contentKey = localUri == null ? key(record.track, file) : localUri.toString();
            if (seenContentKeys.add(contentKey)) result.add(record.track);
        }
        return result;
    }

    /**
     * Checks in this order: the record's path, its stored URI, then DownloadManager for a
     * successful non-legacy download.
     */
    private static Uri resolveRecordUri(Context context, Record record) {
        if (record == null) return null;
        File file = fileForRecord(record);
        if (isCompleteFile(file)) return Uri.fromFile(file);
        Uri recordedUri = parseUri(record.localUri);
        if (isReadableUri(context, recordedUri)) return recordedUri;

        if (record.legacy || record.downloadId <= 0L) return null;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return null;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(record.downloadId))) {
            if (!cursor.moveToFirst()) return null;
            // getColumnIndex returns -1 when the column is absent, so a missing status column
            // resolves to null instead of throwing.
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (statusIndex >= 0 && cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                // The expected-file slot is null because localUri has already checked the direct
                // target file.
                return resolveSuccessfulDownloadUri(context, manager, cursor, record, null, file);
            }
            return null;
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Tries the recorded file, the expected file, the record's stored URI, the cursor's local URI,
     * then getUriForDownloadedFile. The first readable one wins.
     */
    private static Uri resolveSuccessfulDownloadUri(Context context, DownloadManager manager, Cursor cursor, Record record, File expectedFile, File recordedFile) {
        if (isCompleteFile(recordedFile)) return Uri.fromFile(recordedFile);
        if (isCompleteFile(expectedFile)) return Uri.fromFile(expectedFile);

        Uri storedUri = parseUri(record == null ? null : record.localUri);
        if (isReadableUri(context, storedUri)) return storedUri;

        if (cursor != null) {
            int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            if (localUriIndex >= 0) {
                Uri localUri = parseUri(cursor.getString(localUriIndex));
                if (isReadableUri(context, localUri)) return localUri;
            }
        }

        if (manager != null && record != null && record.downloadId > 0L) {
            try {
                Uri managerUri = manager.getUriForDownloadedFile(record.downloadId);
                // Errors from this last fallback are swallowed, and the method falls through to
                // null.
                if (isReadableUri(context, managerUri)) return managerUri;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * The fields are always updated on the shared record, but preferences are written only when
     * the URI, state or path changed, so repeated lookups of the same URI skip the write.
     */
    private static void rememberResolvedUri(Context context, LinkedHashMap<String, Record> records, RecordMatch match, Uri uri) {
        if (match == null || match.record == null || uri == null) return;
        Record record = match.record;
        boolean changed = !uri.toString().equals(record.localUri) || !STATE_COMPLETED.equals(record.state);
        record.localUri = uri.toString();
        record.state = STATE_COMPLETED;
        record.updatedAt = System.currentTimeMillis();
        // Copying a file URI's path into record.path lets fileForRecord find the file directly
        // next time.
        if ("file".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath()) && !uri.getPath().equals(record.path)) {
            record.path = uri.getPath();
            changed = true;
        }
        if (changed) {
            records.put(match.mapKey, record);
            save(context, records);
        }
    }

    private static Uri parseUri(String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            return Uri.parse(value);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * File URIs need a non-empty file. Content URIs are opened, and any length other than zero
     * passes, including AssetFileDescriptor.UNKNOWN_LENGTH (-1). Every other scheme is unreadable.
     */
    private static boolean isReadableUri(Context context, Uri uri) {
        if (context == null || uri == null) return false;
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return !TextUtils.isEmpty(path) && isCompleteFile(new File(path));
        }
        if (!"content".equalsIgnoreCase(scheme)) return false;
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor != null && descriptor.getLength() != 0L;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * After the two exact key lookups, the first record in insertion order wins if either its URL
     * matches and both content ids are equal or one is unknown, or it has the same positive
     * content id and the same positive position.
     */
    private static RecordMatch findRecord(LinkedHashMap<String, Record> records, Track track, AudioFile file) {
        if (records == null || records.isEmpty()) return null;
        String exactKey = key(track, file);
        Record exact = records.get(exactKey);
        if (exact != null) return new RecordMatch(exactKey, exact);

        String legacyKey = legacyKey(track, file);
        Record legacy = records.get(legacyKey);
        if (legacy != null) return new RecordMatch(legacyKey, legacy);

        long contentId = contentPostId(track);
        String url = normalizedUrl(file == null ? null : file.getUrl());
        int position = track == null ? 0 : track.getPosition();
        for (Map.Entry<String, Record> entry : records.entrySet()) {
            Record candidate = entry.getValue();
            if (candidate == null) continue;

            // Older records may lack contentPostId, so it is recomputed from the stored track.
            long candidateContentId = candidate.contentPostId > 0L ? candidate.contentPostId : contentPostId(candidate.track);
            String candidateUrl = normalizedUrl(candidate.remoteUrl);
            // When remoteUrl was never stored, the URL comes from the stored track's preferred
            // file for the stored quality.
            if (candidateUrl.isEmpty() && candidate.track != null) {
                AudioFile candidateFile = AudioUtils.findPreferred(candidate.track, candidate.quality);
                candidateUrl = normalizedUrl(candidateFile == null ? null : candidateFile.getUrl());
            }

            if (!url.isEmpty() && url.equals(candidateUrl) && (contentId <= 0L || candidateContentId <= 0L || contentId == candidateContentId)) {
                return new RecordMatch(entry.getKey(), candidate);
            }

            int candidatePosition = candidate.position > 0 ? candidate.position : (candidate.track == null ? 0 : candidate.track.getPosition());
            if (contentId > 0L && contentId == candidateContentId && position > 0 && position == candidatePosition) {
                return new RecordMatch(entry.getKey(), candidate);
            }
        }
        return null;
    }

    /**
     * Prefers the track's content post id when it is positive, otherwise the track id. A null
     * track gives 0, which findRecord treats as unknown.
     */
    private static long contentPostId(Track track) {
        if (track == null) return 0L;
        long contentId = track.contentPostId();
        return contentId > 0L ? contentId : track.getId();
    }

    /**
     * Falls back to the trimmed raw URL when normalization yields empty. Because isEmpty() is
     * called on the normalized value first, the result is never null when this returns, and
     * callers rely on that.
     */
    private static String normalizedUrl(String url) {
        String normalized = AudioUtils.normalizeRemoteUrl(url);
        return normalized.isEmpty() && url != null ? url.trim() : normalized;
    }

    private static File fileForRecord(Record record) {
        return record == null || TextUtils.isEmpty(record.path) ? null : new File(record.path);
    }

    /**
     * A zero-length file counts as not downloaded.
     */
    private static boolean isCompleteFile(File file) {
        return file != null && file.exists() && file.length() > 0L;
    }

    /**
     * Missing or unparsable JSON yields an empty map, which looks like no downloads; the next save
     * then overwrites the stored data.
     */
    private static LinkedHashMap<String, Record> records(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            LinkedHashMap<String, Record> items = GSON.fromJson(prefs.getString(KEY_RECORDS, "{}"), MAP_TYPE);
            return items == null ? new LinkedHashMap<>() : items;
        } catch (Exception error) {
            return new LinkedHashMap<>();
        }
    }

    /**
     * apply() writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
     * once, so the next records() call in this process sees the change.
     */
    private static void save(Context context, LinkedHashMap<String, Record> records) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_RECORDS, GSON.toJson(records))
                .apply();
    }
}
