/*
 * Tests the playback state that PlaybackService saves. One test checks that the queue, current
 * item, position, repeat mode and speed saved during play come back, paused, when the service is
 * created again. The other checks that the notification's close action stops playback, clears the
 * saved state and leaves a recreated service empty. Both start by playing collection 122's three
 * children through MainActivity. They reach the player through the service's media session.
 */
package com.alvalix.sounds.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.media3.common.Player;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PlaybackServiceTest extends AppTestBase {

    /**
     * Reads the player through the session that onGetSession returns, passing null for the
     * controller info.
     */
    private Player player() {
        return service.get().onGetSession(null).getPlayer();
    }

    /**
     * Plays collection 122's three children from Home, as its rows do. Repeat one keeps the player
     * on its item: Robolectric's AudioTrack takes audio as fast as it is written.
     */
    private Player playFarmChildren(int index) throws Exception {
        // Fetched synchronously with execute(), so the children's list is in hand before anything
        // plays.
        List<Track> children = new TrackRepository().detail(122).execute().body().getData().getEmbeddedTracks();
        Player player = player();
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        Robolectric.buildActivity(MainActivity.class).setup().get().playTrackList(children, index);
        // Waits until all three children are queued and sound is playing, so later steps act on a
        // full queue.
        waitUntil("queue playing", () -> player.getMediaItemCount() == 3 && player.isPlaying());
        return player;
    }

    @Test
    public void savesQueueAndPositionAndRestoresThemWhenCreatedAgain() throws Exception {
        // Index 1 starts on the second child, and seekTo(1, 600) keeps it there at 600 ms.
        Player player = playFarmChildren(1);
        player.pause();
        player.seekTo(1, 600);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlaybackSpeed(1.5f);
        // Saving happens in the background, so the test waits until the stored info names the
        // second child, 12202, at 600 ms before destroying the service.
        waitUntil("saved", () -> {
            PlaybackStateStore.ResumeInfo info = PlaybackStateStore.getResumeInfo(app);
            return info != null && info.track.getId() == 12202 && info.positionMs == 600;
        });

        // Destroying and binding again gives a fresh instance, which can only know the queue from
        // what was saved.
        service.destroy();
        service = bindPlaybackService();
        Player restored = player();
        assertEquals(3, restored.getMediaItemCount());
        assertEquals("12203", restored.getMediaItemAt(2).mediaId);
        assertEquals(1, restored.getCurrentMediaItemIndex());
        assertEquals(600, restored.getCurrentPosition());
        assertEquals(Player.REPEAT_MODE_ALL, restored.getRepeatMode());
        assertEquals(1.5f, restored.getPlaybackParameters().speed, 0f);
        // Playback is restored but not started.
        assertFalse(restored.getPlayWhenReady());
    }

    @Test
    public void notificationCloseStopsAndClearsState() throws Exception {
        Player player = playFarmChildren(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand the found action back to the test.
        Notification.Action[] close = new Notification.Action[1];
        waitUntil("close action", () -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (notification.actions == null) continue;
                for (Notification.Action action : notification.actions) {
                    // Notification actions carry no id here, so the close action is matched by its
                    // title text.
                    if (app.getString(R.string.close).contentEquals(action.title)) close[0] = action;
                }
            }
            // Also waits for saved state to exist, so the later null check proves the close
            // cleared it.
            return close[0] != null && PlaybackStateStore.getResumeInfo(app) != null;
        });

        // Earlier service starts are cleared, so the next one read is the start the close action
        // sends.
        shadowOf(app).clearStartedServices();
        close[0].actionIntent.send();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackService.ACTION_STOP_PLAYBACK, stop.getAction());
        // The start is only recorded, not delivered, so the intent is passed to the running
        // instance directly and the looper is idled for its effects.
        service.get().onStartCommand(stop, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getMediaItemCount());
        assertNull(PlaybackStateStore.getResumeInfo(app));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // After the close, a recreated service has nothing to restore.
        service.destroy();
        service = bindPlaybackService();
        assertEquals(0, player().getMediaItemCount());
    }
}
