/*
 * Covers downloading sounds through DownloadManager and through LegacyDownloadService, and the
 * DownloadStore and AudioUtils rules beneath them. Those rules decide which stored record matches
 * a track, when records go stale or are dropped, which file is preferred, and how URLs and file
 * names are formed. Records live as one JSON object under records in the alvalix_downloads
 * preferences, which seed writes and records reads directly. The stub server serves real audio
 * files under its origin, so downloads can complete.
 */
package com.alvalix.sounds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.ui.local.LocalTracksActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.util.DownloadStore.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads through DownloadManager and the legacy service, and the store and URL rules they rest on. */
public class DownloadsTest extends AppTestBase {
    /**
     * One hour in milliseconds, used for the staleness times below.
     */
    private static final long HOUR = 3600_000L;
    private DownloadManager manager;

    @Before
    public void takeDownloadIdZero() {
        // Runs before each test; the tests below rely on their first real request being id 1.
        manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager hands out 0 first; the platform's ids start at 1.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/unused")));
    }

    @Test
    public void queuedDownloadOnceWrittenShowsDownloadedIsListedAndPlaysTheLocalFile() throws Exception {
        // Opens the player on sound 104 and waits for its title, so the download button acts on
        // that track.
        Intent open = new Intent(app, PlayerActivity.class).putExtra("sound_id", 104L);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        TextView title = player.findViewById(R.id.txtTitle);
        waitUntil("player on 104", () -> "آواز بلبل".contentEquals(title.getText()));
        TextView state = player.findViewById(R.id.txtDownloadState);

        // Tapping download enqueues request 1 and shows the download-started toast.
        player.findViewById(R.id.btnDownload).performClick();
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        // Robolectric leaves a new request's status at 0; the platform reports it running.
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
        waitUntil("downloading", () -> app.getString(R.string.downloading).contentEquals(state.getText()));

        // DownloadManager writes the file to the request's destination and announces it.
        File file = new File(shadowOf(shadowOf(manager).getRequest(1)).getDestination().getPath());
        write(file, origin() + "/wp-content/uploads/sounds/104.wav");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitUntil("downloaded", () -> app.getString(R.string.downloaded).contentEquals(state.getText()));

        // The downloads list must show the one finished sound, and tapping it must make the
        // session's player load the local file URI.
        LocalTracksActivity downloads = Robolectric.buildActivity(LocalTracksActivity.class,
                new Intent(app, LocalTracksActivity.class).putExtra("mode", "downloads")).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.recyclerTracks);
        waitUntil("download listed", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(104, ((TrackAdapter) rows.getAdapter()).getItems().get(0).getId());
        rows.getChildAt(0).performClick();
        Uri local = Uri.fromFile(file);
        waitUntil("playing the local file", () -> {
            MediaItem item = service.get().getSessions().get(0).getPlayer().getCurrentMediaItem();
            return item != null && local.equals(item.localConfiguration.uri);
        });
    }

    @Test
    public void legacyServiceDownloadsTheFileOrDropsTheRecordOnFailure() throws Exception {
        Track track = track(103, 0, 0, origin() + "/wp-content/uploads/sounds/103.wav");
        AudioFile audio = track.getFiles().get(0);
        // enqueue returns a positive id and marks the record queued before the service runs; the
        // service then starts with the intent that enqueue sent.
        assertTrue(LegacyDownloadService.enqueue(app, track, audio) > 0);
        assertEquals(Status.QUEUED, DownloadStore.status(app, track, audio));
        Robolectric.buildService(LegacyDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil("legacy download", () -> DownloadStore.status(app, track, audio) == Status.DOWNLOADED);
        // The first four bytes must be RIFF, the WAV header, showing real content was written.
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(DownloadStore.targetFile(app, track, audio).toPath())) {
            assertEquals(4, in.read(head));
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));

        // A URL the server answers with 404 must leave no record and no file, so the sound can be
        // queued again.
        Track missing = track(199, 0, 0, origin() + "/wp-content/uploads/sounds/missing.wav");
        AudioFile gone = missing.getFiles().get(0);
        LegacyDownloadService.enqueue(app, missing, gone);
        Robolectric.buildService(LegacyDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        waitUntil("failed record removed", () -> DownloadStore.status(app, missing, gone) == Status.NONE);
        assertFalse(records().has(DownloadStore.key(missing, gone)));
        assertFalse(DownloadStore.targetFile(app, missing, gone).exists());
    }

    @Test
    public void recordsMatchByLegacyKeyUrlOrCollectionPositionAndRequeueingKeepsOne() throws Exception {
        long now = System.currentTimeMillis();
        // The seeded record uses the legacy key 42_320 and still matches. Requeueing replaces it
        // instead of adding a second record.
        Track old = track(42, 0, 0, "http://h.example/42-320.mp3");
        old.getFiles().set(0, new AudioFile("320", "", "http://h.example/42-320.mp3", null));
        seed("{\"42_320\":{\"downloadId\":7,\"legacy\":true,\"state\":\"queued\",\"updatedAt\":" + now + "}}");
        assertEquals(Status.QUEUED, DownloadStore.status(app, old, old.getFiles().get(0)));
        DownloadStore.markLegacyQueued(app, old, old.getFiles().get(0), 8);
        assertEquals(1, records().length());

        // A record for id 0 matches by normalized URL. The trimmed, protocol-relative, space form
        // of track 201 normalizes to the same https %20 URL.
        Track unknown = track(0, 0, 0, "https://h.example/a%20b.mp3");
        DownloadStore.markLegacyQueued(app, unknown, unknown.getFiles().get(0), 9);
        Track same = track(201, 0, 0, " //h.example/a b.mp3");
        assertEquals(Status.QUEUED, DownloadStore.status(app, same, same.getFiles().get(0)));
        DownloadStore.markLegacyQueued(app, same, same.getFiles().get(0), 10);
        // Once requeued under id 201, the record no longer matches track 202, even though its URL
        // normalizes the same.
        Track other = track(202, 0, 0, "https://h.example/a b.mp3");
        assertEquals(Status.NONE, DownloadStore.status(app, other, other.getFiles().get(0)));

        // Collection children match by source post and position: child 2 of post 122 keeps its
        // record after its URL changes host, while child 3 does not match.
        Track before = track(12202, 122, 2, "http://old.example/2.mp3");
        DownloadStore.markLegacyQueued(app, before, before.getFiles().get(0), 11);
        Track moved = track(12202, 122, 2, "http://new.example/2.mp3");
        assertEquals(Status.QUEUED, DownloadStore.status(app, moved, moved.getFiles().get(0)));
        Track next = track(12203, 122, 3, "http://new.example/3.mp3");
        assertEquals(Status.NONE, DownloadStore.status(app, next, next.getFiles().get(0)));
        // Three records remain, the 42, URL and collection ones; each requeue replaced a record
        // instead of adding one.
        assertEquals(3, records().length());
    }

    @Test
    public void legacyRecordsGoStaleSixHoursAfterTheirLastUpdate() throws Exception {
        long now = System.currentTimeMillis();
        Track fresh = track(301, 0, 0, "http://h.example/301.mp3");
        Track stale = track(302, 0, 0, "http://h.example/302.mp3");
        Track created = track(303, 0, 0, "http://h.example/303.mp3");
        Track done = track(304, 0, 0, "http://h.example/304.mp3");
        // fresh was updated one minute within six hours and stays, and stale one minute beyond and
        // is dropped. created has no update time, so its creation an hour ago keeps it queued.
        seed("{" + legacy(fresh, "queued", 0, now - 6 * HOUR + 60_000) + "," + legacy(stale, "running", 0, now - 6 * HOUR - 60_000)
                + "," + legacy(created, "running", now - HOUR, 0) + "," + legacy(done, "completed", 0, now) + "}");
        assertEquals(Status.QUEUED, DownloadStore.status(app, fresh, fresh.getFiles().get(0)));
        assertEquals(Status.NONE, DownloadStore.status(app, stale, stale.getFiles().get(0)));
        assertEquals(Status.QUEUED, DownloadStore.status(app, created, created.getFiles().get(0)));
        // Completed but with no file left: nothing to wait for.
        assertEquals(Status.NONE, DownloadStore.status(app, done, done.getFiles().get(0)));
        // Reading statuses also removes the dropped records from storage, leaving the two still
        // queued.
        JSONObject left = records();
        assertEquals(2, left.length());
        assertTrue(left.has(DownloadStore.key(fresh, fresh.getFiles().get(0))));
        assertTrue(left.has(DownloadStore.key(created, created.getFiles().get(0))));
    }

    @Test
    public void failedManagerDownloadIsDroppedSoItCanBeQueuedAgain() throws Exception {
        Track track = track(105, 0, 0, origin() + "/wp-content/uploads/sounds/105.wav");
        AudioFile audio = track.getFiles().get(0);
        // The first enqueue creates a DownloadManager request. While that request is pending, a
        // second enqueue reports queued with id -1, so no new request is made.
        DownloadHelper.Result first = DownloadHelper.enqueue(app, track, audio);
        assertEquals(Status.QUEUED, first.status);
        shadowOf(shadowOf(manager).getRequest(first.downloadId)).setStatus(DownloadManager.STATUS_PENDING);
        DownloadHelper.Result again = DownloadHelper.enqueue(app, track, audio);
        assertEquals(Status.QUEUED, again.status);
        assertEquals(-1L, again.downloadId);

        // Once the manager reports failure, the status check drops the record, and the next
        // enqueue gets a new request id.
        shadowOf(shadowOf(manager).getRequest(first.downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(Status.NONE, DownloadStore.status(app, track, audio));
        assertEquals(0, records().length());
        DownloadHelper.Result retried = DownloadHelper.enqueue(app, track, audio);
        assertEquals(Status.QUEUED, retried.status);
        assertNotEquals(first.downloadId, retried.downloadId);
    }

    @Test
    public void findPreferredTakesTheQualityThenPrimaryThenFirstFileWithAUrl() {
        // A URL of only whitespace counts as no URL.
        AudioFile noUrl = new AudioFile("original", "", " ", null);
        AudioFile low = new AudioFile("64", "", "http://h.example/64.mp3", null);
        AudioFile high = new AudioFile("320", "", "http://h.example/320.mp3", null);
        Track track = new Track();
        track.setFiles(List.of(noUrl, low, high));
        // A quality match wins, but files without a URL are skipped even when their quality
        // matches. Otherwise the primary file is used if set, else the first file with a URL.
        assertSame(high, AudioUtils.findPreferred(track, "320"));
        assertSame(low, AudioUtils.findPreferred(track, "ORIGINAL"));
        track.setPrimaryAudio(high);
        assertSame(high, AudioUtils.findPreferred(track, "original"));
        assertSame(low, AudioUtils.findPreferred(track, "64"));
        track.setFiles(List.of(noUrl));
        track.setPrimaryAudio(null);
        // With only the URL-less file and no primary, there is no preferred file.
        assertNull(AudioUtils.findPreferred(track, "original"));
    }

    @Test
    public void remoteUrlsAreNormalizedAndFileNamesKeepItemsAndQualitiesApart() {
        // Normalizing trims, percent-encodes spaces, turns protocol-relative URLs into https and
        // keeps the scheme's case. Non-http schemes and null become an empty string.
        assertEquals("http://h.example/a%20b.mp3", AudioUtils.normalizeRemoteUrl(" http://h.example/a b.mp3 "));
        assertEquals("https://h.example/a.mp3", AudioUtils.normalizeRemoteUrl("//h.example/a.mp3"));
        assertEquals("HTTPS://h.example/a.mp3", AudioUtils.normalizeRemoteUrl("HTTPS://h.example/a.mp3"));
        assertEquals("", AudioUtils.normalizeRemoteUrl("ftp://h.example/a.mp3"));
        assertEquals("", AudioUtils.normalizeRemoteUrl(null));

        Track first = track(401, 0, 0, "http://h.example/a b.wav");
        first.setTitle("Rain / night");
        // The title's slash and spaces become underscores, so Rain / night gives Rain___night,
        // followed by the id. The raw and encoded forms of one URL give the same name; another
        // quality, id or collection position gives a different one.
        String name = AudioUtils.safeFilename(first, first.getFiles().get(0));
        assertTrue(name, name.startsWith("Rain___night_401_") && name.endsWith(".wav"));
        assertEquals(name, AudioUtils.safeFilename(first, new AudioFile("original", "", "http://h.example/a%20b.wav", null)));
        assertNotEquals(name, AudioUtils.safeFilename(first, new AudioFile("128", "", "http://h.example/a-128.wav", null)));
        Track second = track(402, 0, 0, "http://h.example/a b.wav");
        second.setTitle("Rain / night");
        assertNotEquals(name, AudioUtils.safeFilename(second, second.getFiles().get(0)));
        Track childOne = track(12201, 122, 1, "http://h.example/1.wav");
        Track childTwo = track(12202, 122, 2, "http://h.example/2.wav");
        assertNotEquals(AudioUtils.safeFilename(childOne, childOne.getFiles().get(0)),
                AudioUtils.safeFilename(childTwo, childTwo.getFiles().get(0)));
    }

    private String origin() {
        // Removing /wp-json/ from the stub's base URL leaves the origin under which
        // /wp-content/uploads files are requested.
        return server.baseUrl().replace("/wp-json/", "");
    }

    /**
     * Builds a playable track with one original WAV file at url; sourcePostId and position place
     * it in a collection for the tests that match by them.
     */
    private static Track track(long id, long sourcePostId, int position, String url) {
        Track track = new Track();
        track.setId(id);
        track.setTitle("Sound " + id);
        track.setSourcePostId(sourcePostId);
        track.setPosition(position);
        track.setPlayable(true);
        track.setFiles(new ArrayList<>(List.of(new AudioFile("original", "", url, "audio/wav"))));
        return track;
    }

    /**
     * Writes one legacy record keyed by DownloadStore.key, so its key agrees with the store's own.
     * The tests pass 0 for whichever time they leave unset.
     */
    private static String legacy(Track track, String state, long createdAt, long updatedAt) {
        return "\"" + DownloadStore.key(track, track.getFiles().get(0)) + "\":{\"downloadId\":5,\"legacy\":true,\"state\":\""
                + state + "\",\"createdAt\":" + createdAt + ",\"updatedAt\":" + updatedAt + "}";
    }

    private void seed(String json) {
        // commit writes synchronously, so the store sees the seeded records at once.
        app.getSharedPreferences("alvalix_downloads", Context.MODE_PRIVATE).edit().putString("records", json).commit();
    }

    private JSONObject records() throws Exception {
        return new JSONObject(app.getSharedPreferences("alvalix_downloads", Context.MODE_PRIVATE).getString("records", "{}"));
    }

    private static void write(File file, String url) throws Exception {
        file.getParentFile().mkdirs();
        // Fetches the URL from the stub server and copies its bytes into the file, after creating
        // the parent folders.
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }
}
