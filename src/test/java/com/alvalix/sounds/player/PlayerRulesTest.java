/*
 * Exercises the player helpers against a real ExoPlayer and a local HTTP server.
 * PlaybackStateStore saves a queue and restores it, PlayerLaunchStore passes a track list on once,
 * and CollectionAudioResolver turns the audio links of a collection page into child tracks. The
 * track helper builds every fixture. item and bare turn tracks into media items, with and without
 * the track JSON extra that the state store reads. Each test sets or saves state first and then
 * reads it back.
 */
package com.alvalix.sounds.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.remote.RetrofitClient;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlayerRulesTest extends AppTestBase {

    /**
     * Builds a track titled Night. With withAudio it gets one original file at a loopback URL
     * named by id, set as both file list and primary audio and marked playable; otherwise it has
     * no files.
     */
    private static Track track(long id, boolean withAudio) {
        Track track = new Track();
        track.setId(id);
        track.setTitle("Night");
        if (withAudio) {
            AudioFile file = new AudioFile("original", "original", "http://127.0.0.1/" + id + ".wav", null);
            track.setFiles(Collections.singletonList(file));
            track.setPrimaryAudio(file);
            track.setPlayable(true);
        }
        return track;
    }

    /**
     * Goes through PlayerMediaItemFactory, so the item carries the track JSON that
     * PlaybackStateStore needs in order to save it.
     */
    private MediaItem item(long id) {
        return PlayerMediaItemFactory.create(app, track(id, true), null);
    }

    /** An item without track JSON, which PlaybackStateStore cannot save. */
    private static MediaItem bare(long id) {
        return new MediaItem.Builder().setMediaId(String.valueOf(id)).setUri("http://127.0.0.1/" + id + ".wav").build();
    }

    @Test
    public void stateStoreRestoresByMediaIdThenByClampedIndex() {
        // The player only holds the queue, current index and position that save reads, and it is
        // released at the end.
        ExoPlayer player = new ExoPlayer.Builder(app).build();
        // The bare item is skipped, so saved index 1 would be item 2: the media id finds item 1.
        player.setMediaItems(Arrays.asList(bare(9), item(1), item(2)), 1, 250);
        PlaybackStateStore.save(app, player);
        PlaybackStateStore.RestoredState restored = PlaybackStateStore.restore(app);
        // Checking the media id rather than a raw index tests the lookup; the 250 ms position
        // passes through unchanged.
        assertEquals(2, restored.mediaItems.size());
        assertEquals("1", restored.mediaItems.get(restored.startIndex).mediaId);
        assertEquals(250, restored.positionMs);

        // The current item has no audio and is dropped on restore: its index 2 is clamped to 1.
        Bundle extras = new Bundle();
        // This item carries track JSON, but for a track with no audio, so it is the restore step
        // that drops it, not a missing extra.
        extras.putString(PlayerMediaItemFactory.EXTRA_TRACK_JSON, new Gson().toJson(track(3, false)));
        MediaItem silent = bare(3).buildUpon().setMediaMetadata(new MediaMetadata.Builder().setExtras(extras).build()).build();
        player.setMediaItems(Arrays.asList(item(1), item(2), silent), 2, 0);
        PlaybackStateStore.save(app, player);
        restored = PlaybackStateStore.restore(app);
        assertEquals(2, restored.mediaItems.size());
        // Saved index 2 is past the two restored items, so it clamps to the last one, index 1.
        assertEquals(1, restored.startIndex);

        // The resume peek clamps a stale index the same way.
        player.setMediaItems(Arrays.asList(bare(8), bare(9), item(1)), 2, 7000);
        PlaybackStateStore.save(app, player);
        PlaybackStateStore.ResumeInfo info = PlaybackStateStore.getResumeInfo(app);
        assertEquals(1, info.track.getId());
        assertEquals(7000, info.positionMs);

        // An empty player removes the snapshot.
        player.clearMediaItems();
        // Saving an empty queue wipes the snapshot, so both readers return null instead of the
        // earlier queue.
        PlaybackStateStore.save(app, player);
        assertNull(PlaybackStateStore.getResumeInfo(app));
        assertNull(PlaybackStateStore.restore(app));
        player.release();
    }

    @Test
    public void launchStoreCopiesClampsAndHandsOverOnce() {
        // A mutable list is cleared after set. consume still returns three tracks, which shows the
        // store kept its own list.
        List<Track> tracks = new ArrayList<>(Arrays.asList(track(1, true), track(2, true), track(3, true)));
        PlayerLaunchStore.set(tracks, 7);
        tracks.clear();
        PlayerLaunchStore.LaunchData data = PlayerLaunchStore.consume();
        assertEquals(3, data.tracks.size());
        // Index 7 is past three tracks and clamps to the last, 2. A second consume then yields an
        // empty list and index 0, not null.
        assertEquals(2, data.selectedIndex);
        data = PlayerLaunchStore.consume();
        assertTrue(data.tracks.isEmpty());
        assertEquals(0, data.selectedIndex);

        tracks = Arrays.asList(track(1, true), track(2, true));
        PlayerLaunchStore.set(tracks, -1);
        assertEquals(0, PlayerLaunchStore.consume().selectedIndex);
        PlayerLaunchStore.set(tracks, 1);
        // Setting null after a real list replaces it, so consume gives an empty list; an empty
        // list does the same below.
        PlayerLaunchStore.set(null, 0);
        assertTrue(PlayerLaunchStore.consume().tracks.isEmpty());
        PlayerLaunchStore.set(tracks, 1);
        PlayerLaunchStore.set(Collections.emptyList(), 0);
        assertTrue(PlayerLaunchStore.consume().tracks.isEmpty());
    }

    /**
     * Records resolver callbacks. calls counts success and failure alike, so the test can wait for
     * every request to end; tracks stays null unless onResolved ran.
     */
    private static final class Answer implements CollectionAudioResolver.Listener {
        List<Track> tracks;
        int calls;

        @Override
        public void onResolved(List<Track> resolved) {
            tracks = resolved;
            calls++;
        }

        @Override
        public void onFailure() {
            calls++;
        }
    }

    /**
     * Starts resolving a fresh audio-free track 500 whose permalink is the page; the answer fills
     * in later.
     */
    private static Answer resolve(String permalink) {
        Track collection = track(500, false);
        collection.setPermalink(permalink);
        Answer answer = new Answer();
        CollectionAudioResolver.resolve(collection, answer);
        return answer;
    }

    @Test
    public void collectionResolverReadsAudioLinksInPageOrder() throws Exception {
        // The mixed page names a.mp3 twice, b.OGG twice, c.m4a once, plus a jpg. Three tracks are
        // expected in first-seen order.
        Map<String, String> pages = Map.of(
                "/mixed/", "<audio src=\"a.mp3?_=1\"></audio><a href=\"a.mp3\">a</a><img src=\"c.jpg\">"
                        + "<audio src='/media/b.OGG'></audio><a href=\"https://cdn.example/c.m4a?x=1&amp;y=2\">c</a>"
                        + "<a href=\"/media/b.OGG\">b</a>",
                "/empty/", "<p>no audio</p><img src=\"a.png\">");
        // Listens on the loopback address on a free port; any path missing from the map gets a
        // 404.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "missing" : page).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String origin = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Answer cancelled = new Answer();
            Track collection = track(500, false);
            collection.setPermalink(origin + "/mixed/");
            // Cancelling at once must suppress every callback; cancelled.calls is checked as 0 at
            // the end.
            CollectionAudioResolver.resolve(collection, cancelled).cancel();
            Answer mixed = resolve(origin + "/mixed/");
            Answer empty = resolve(origin + "/empty/");
            Answer missing = resolve(origin + "/missing/");
            Answer noPage = resolve(null);
            // Waits for four callbacks and an idle OkHttp dispatcher, so the cancelled request has
            // also ended before the test asserts it never called back.
            waitUntil("answers", () -> mixed.calls + empty.calls + missing.calls + noPage.calls == 4
                    && RetrofitClient.getHttpClient().dispatcher().runningCallsCount() == 0);

            assertEquals(3, mixed.tracks.size());
            // Relative links resolve against the page URL, and &amp; in the absolute link is
            // decoded to &.
            String[] urls = {origin + "/mixed/a.mp3?_=1", origin + "/media/b.OGG", "https://cdn.example/c.m4a?x=1&y=2"};
            for (int i = 0; i < 3; i++) {
                Track child = mixed.tracks.get(i);
                assertEquals(urls[i], child.getFiles().get(0).getUrl());
                // Child ids are negative and built from the collection id: index 0 of track 500
                // gives -(500000 + 0 + 1) = -500001. Positions count from 1.
                assertEquals(-(500_000L + i + 1), child.getId());
                assertEquals(500, child.getSourcePostId());
                assertEquals(i + 1, child.getPosition());
            }
            // The second child is titled with the collection title plus its position.
            assertEquals("Night 2", mixed.tracks.get(1).displayTitle());
            // An audio-free page, a 404 and a null permalink all end without resolved tracks.
            assertNull(empty.tracks);
            assertNull(missing.tracks);
            assertNull(noPage.tracks);
            assertEquals(0, cancelled.calls);
        } finally {
            server.stop(0);
        }
    }
}
