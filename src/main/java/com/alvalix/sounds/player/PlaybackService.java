/*
 * Runs a background Media3 service that owns one ExoPlayer and its MediaSession, reloads the last
 * saved queue when created, and keeps that queue saved through PlaybackStateStore. Saves come from
 * three paths: a main-thread runnable every five seconds, player listener callbacks, and onDestroy
 * unless playback was stopped on purpose. If an error hits while the player wants to play, it
 * retries up to three times with a growing delay, and the count resets once playback reaches
 * READY. Start intents can stop everything and clear the saved state, or reapply the
 * continuous-play setting to the live player.
 */
package com.alvalix.sounds.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.alvalix.sounds.util.SettingsManager;

public class PlaybackService extends MediaSessionService {

    /**
     * Handled in onStartCommand, where it reapplies the continuous-play setting as pause-at-end
     * and saves state.
     */
    public static final String ACTION_UPDATE_CONTINUOUS_MODE = "com.alvalix.sounds.action.UPDATE_CONTINUOUS_MODE";
    public static final String ACTION_STOP_PLAYBACK = "com.alvalix.sounds.action.STOP_PLAYBACK";

    private static final long SAVE_INTERVAL_MS = 5000L;
    /**
     * Budget for one streak of failures; onPlaybackStateChanged restores it when the player
     * reaches STATE_READY.
     */
    private static final int MAX_AUTOMATIC_RETRIES = 3;

    private ExoPlayer player;
    private MediaSession mediaSession;
    /**
     * Main-looper handler shared by the periodic save and the delayed error retries, so both run
     * on the thread the player was built on.
     */
    private final Handler serviceHandler = new Handler(Looper.getMainLooper());
    private int automaticRetryCount = 0;
    /**
     * Set only by stopPlaybackAndService so onDestroy does not write back the state that method
     * just cleared.
     */
    private boolean explicitStop;

    private final Runnable saveProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Guarded because save() clears the stored entry when the queue is empty; without it a
            // briefly empty player would erase the snapshot.
            if (player != null && player.getMediaItemCount() > 0) {
                PlaybackStateStore.save(PlaybackService.this, player);
            }
            // Reschedules itself, so the loop runs until removeCallbacks in stopPlaybackAndService
            // or onDestroy.
            serviceHandler.postDelayed(this, SAVE_INTERVAL_MS);
        }
    };

    private final Player.Listener servicePlayerListener = new Player.Listener() {
        @Override
        public void onEvents(Player eventPlayer, Player.Events events) {
            // Saves only on events that change stored fields: play state, current item, queue,
            // speed and repeat mode. Unlike the other save sites there is no queue check here, so
            // a change to an empty queue clears the stored state.
            if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)
                    || events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED)
                    || events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)
                    || events.contains(Player.EVENT_TIMELINE_CHANGED)
                    || events.contains(Player.EVENT_PLAYBACK_PARAMETERS_CHANGED)
                    || events.contains(Player.EVENT_REPEAT_MODE_CHANGED)) {
                PlaybackStateStore.save(PlaybackService.this, eventPlayer);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // A successful prepare ends the failure streak and gives retries their full budget
                // again.
                automaticRetryCount = 0;
            }
            if (player != null && player.getMediaItemCount() > 0) {
                PlaybackStateStore.save(PlaybackService.this, player);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (player == null || player.getMediaItemCount() == 0) {
                return;
            }

            // Only a player that was meant to be playing is recovered; a paused one that fails
            // still has its state saved first but is left alone.
            boolean shouldRecover = player.getPlayWhenReady();
            PlaybackStateStore.save(PlaybackService.this, player);
            if (!shouldRecover || automaticRetryCount >= MAX_AUTOMATIC_RETRIES) {
                return;
            }

            automaticRetryCount++;
            // Linear backoff: retries 1, 2 and 3 wait 1.5 s, 3 s and 4.5 s.
            long delayMs = automaticRetryCount * 1_500L;
            serviceHandler.postDelayed(() -> {
                // Checked again when the retry runs, since the service may have been destroyed
                // (player null) or the queue cleared during the delay.
                if (player != null && player.getMediaItemCount() != 0) {
                    player.prepare();
                    player.play();
                }
            }, delayMs);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        setMediaNotificationProvider(new CloseableMediaNotificationProvider(this));
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();

        // Remote streams follow redirects between http and https and use 25 s connect and 45 s
        // read timeouts.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("com.alvalix.sounds")
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(25_000)
                .setReadTimeoutMs(45_000);

        // DefaultDataSource reads local and content URIs itself and sends http(s) to httpFactory,
        // so downloaded and streamed items share one pipeline.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpFactory);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

        // The true flag makes ExoPlayer manage audio focus; noisy handling pauses when output
        // becomes noisy, and the local wake mode keeps the CPU awake while playing.
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(mediaSourceFactory)
                .setAudioAttributes(audioAttributes, true)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_LOCAL)
                .build();
        player.addListener(servicePlayerListener);
        // The listener is attached before restorePlaybackState, so events from loading the
        // restored queue are saved too.
        mediaSession = new MediaSession.Builder(this, player).build();
        restorePlaybackState();
        serviceHandler.post(saveProgressRunnable);
    }

    /**
     * With nothing to restore only the user settings are applied. Otherwise queue, index,
     * position, repeat mode and speed come from the snapshot, while pause-at-end always follows
     * the current setting because the snapshot does not store it.
     */
    private void restorePlaybackState() {
        PlaybackStateStore.RestoredState restoredState = PlaybackStateStore.restore(this);
        if (restoredState == null || restoredState.mediaItems == null || restoredState.mediaItems.isEmpty()) {
            player.setPlaybackSpeed(SettingsManager.playbackSpeed(this));
            player.setPauseAtEndOfMediaItems(!SettingsManager.continuousPlay(this));
            return;
        }
        player.setMediaItems(restoredState.mediaItems, restoredState.startIndex, restoredState.positionMs);
        player.setRepeatMode(restoredState.repeatMode);
        player.setPlaybackSpeed(restoredState.speed);
        player.setPauseAtEndOfMediaItems(!SettingsManager.continuousPlay(this));
        // Prepared before play or pause so loading starts at once; pause is called so
        // playWhenReady matches the saved value.
        player.prepare();
        if (restoredState.playWhenReady) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_STOP_PLAYBACK.equals(action)) {
                stopPlaybackAndService();
                // START_NOT_STICKY so the system does not recreate the service after this explicit
                // stop.
                return START_NOT_STICKY;
            }
            if (ACTION_UPDATE_CONTINUOUS_MODE.equals(action) && player != null) {
                player.setPauseAtEndOfMediaItems(!SettingsManager.continuousPlay(this));
                PlaybackStateStore.save(this, player);
            }
        }
        // Every intent except the stop action still reaches MediaSessionService's own handling,
        // including the continuous-mode update.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }

    private void stopPlaybackAndService() {
        // The flag and the removal of the save loop come before clearing so no periodic save
        // writes the queue back after clear().
        explicitStop = true;
        serviceHandler.removeCallbacks(saveProgressRunnable);
        if (player != null) {
            player.pause();
            player.stop();
            player.clearMediaItems();
        }
        PlaybackStateStore.clear(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        serviceHandler.removeCallbacks(saveProgressRunnable);
        if (player != null) {
            // An explicit stop skips the final save, leaving the cleared state in place.
            if (!explicitStop && player.getMediaItemCount() > 0) {
                PlaybackStateStore.save(this, player);
            }
            // The listener is removed before release so no save fires during teardown.
            player.removeListener(servicePlayerListener);
            player.release();
            player = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        super.onDestroy();
    }
}
