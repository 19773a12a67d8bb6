/*
 * Shared base for screens that show a mini player bar and start playback through a MediaController
 * connected to PlaybackService. The controller is connected in onStart and released in onStop, and
 * a play request made before the connection finishes is stored as pending and replayed once it
 * completes. The mini player refreshes on every player event batch and once a second through a
 * main-thread handler loop. Subclasses call bindMiniPlayer after setting their content view and
 * may override onControllerConnected and onControllerReleasing to act on connection changes.
 */
package com.alvalix.sounds.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.local.LocalRepository;
import com.alvalix.sounds.player.PlaybackService;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.player.PlayerLaunchStore;
import com.alvalix.sounds.player.PlayerMediaItemFactory;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.DownloadHelper;
import com.alvalix.sounds.util.DownloadStore;
import com.alvalix.sounds.util.ToastUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class BasePlayerActivity extends AppCompatActivity {
    protected MediaController mediaController;
    private ListenableFuture<MediaController> controllerFuture;
    private LocalRepository localRepository;
    private View miniPlayerContainer;
    private ImageView miniCover;
    private TextView miniTitle;
    private ImageButton miniPlayPause;
    private View miniClose;
    private ProgressBar miniProgress;
    /**
     * Holds a single play request made while no controller is connected; a later request before
     * connection overwrites it.
     */
    private List<com.alvalix.sounds.data.model.Track> pendingTracks;
    private int pendingIndex;
    private String pendingQuality;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Gson playerGson = new Gson();
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            updateMiniPlayer();
        }
    };

    /**
     * Reposts itself every 1000 ms; it is started on connection and removed in onStop, so it runs
     * only while a controller is held.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context passed up is the one returned by SettingsManager.wrapTextScale, so every
        // resource lookup in the activity goes through it.
        super.attachBaseContext(com.alvalix.sounds.util.SettingsManager.wrapTextScale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localRepository = new LocalRepository(this);
        // The setting is read once per onCreate and the flag is only ever added here, never
        // cleared.
        if (com.alvalix.sounds.util.SettingsManager.keepScreenOn(this)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * If the layout has no miniPlayerContainer, every mini player field stays null, and
     * updateMiniPlayer and updateProgress then return early; once the container is found, the
     * other views are expected to exist too.
     */
    protected void bindMiniPlayer(View root) {
        miniPlayerContainer = root.findViewById(R.id.miniPlayerContainer);
        if (miniPlayerContainer == null) return;
        miniCover = root.findViewById(R.id.miniCover);
        miniTitle = root.findViewById(R.id.miniTitle);
        miniPlayPause = root.findViewById(R.id.miniPlayPause);
        miniClose = root.findViewById(R.id.miniClose);
        miniProgress = root.findViewById(R.id.miniProgress);
        miniPlayerContainer.setOnClickListener(v -> openPlayer());
        miniPlayPause.setOnClickListener(v -> togglePlayPause());
        // The stop action goes to the service even when no controller is connected, so closing
        // still reaches playback.
        miniClose.setOnClickListener(v -> {
            if (mediaController != null) {
                mediaController.stop();
                mediaController.clearMediaItems();
            }
            Intent intent = new Intent(this, PlaybackService.class);
            intent.setAction("com.alvalix.sounds.action.STOP_PLAYBACK");
            startService(intent);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectController();
    }

    @Override
    protected void onStop() {
        // The handler loop is stopped first, the subclass hook then sees the controller before it
        // is dropped, and the future is released last; nulling controllerFuture lets the next
        // onStart connect again.
        progressHandler.removeCallbacks(progressRunnable);
        onControllerReleasing(mediaController);
        if (mediaController != null) {
            mediaController.removeListener(playerListener);
            mediaController = null;
        }
        if (controllerFuture != null) {
            MediaController.releaseFuture(controllerFuture);
            controllerFuture = null;
        }
        super.onStop();
    }

    private void connectController() {
        // Returns while any attempt is pending or connected, so repeated calls from playTracks
        // start no second connection.
        if (controllerFuture != null) return;
        SessionToken token = new SessionToken(this, new ComponentName(this, PlaybackService.class));
        final ListenableFuture<MediaController> future = new MediaController.Builder(this, token).buildAsync();
        controllerFuture = future;
        // The listener runs on the main executor, so the controller, fields and views are touched
        // on the main thread only.
        future.addListener(() -> {
            try {
                MediaController controller = future.get();
                // A newer connection attempt replaced this one
                if (controllerFuture != future) {
                    controller.release();
                    return;
                }
                // The order matters: the listener is attached before the first refresh, the
                // progress loop is reset so only one copy runs, and pending playback runs last,
                // after the subclass hook.
                mediaController = controller;
                mediaController.addListener(playerListener);
                updateMiniPlayer();
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.post(progressRunnable);
                onControllerConnected(mediaController);
                runPendingPlayback();
            } catch (java.util.concurrent.CancellationException ignored) {
            } catch (ExecutionException | InterruptedException e) {
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                // The failed attempt is dropped so that the next call connects again.
                if (controllerFuture == future) controllerFuture = null;
                if (!isFinishing()) {
                    ToastUtils.showShort(this, R.string.server_error);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * An out-of-range startIndex falls back to 0, so index 5 in a three-track list plays track 0;
     * a track with no audio for the quality opens details instead of playing.
     */
    protected void playTracks(List<com.alvalix.sounds.data.model.Track> tracks, int startIndex, String quality) {
        if (tracks == null || tracks.isEmpty()) return;
        if (startIndex < 0 || startIndex >= tracks.size()) startIndex = 0;
        com.alvalix.sounds.data.model.Track selectedTrack = tracks.get(startIndex);
        if (AudioUtils.findPreferred(selectedTrack, quality) == null) {
            openTrackDetails(tracks, startIndex);
            return;
        }
        // History is written before the connection check, so a deferred request is recorded at
        // once, not when it finally plays.
        localRepository.addHistory(selectedTrack, quality);
        // While disconnected the request is parked and a connection started; runPendingPlayback
        // replays it once the future completes.
        if (mediaController == null) {
            pendingTracks = tracks;
            pendingIndex = startIndex;
            pendingQuality = quality;
            connectController();
            return;
        }
        startQueue(tracks, startIndex, quality);
    }

    protected void playSingleTrack(com.alvalix.sounds.data.model.Track track, String quality) {
        if (track == null) return;
        // Wraps the track as a one-item list, so the history and pending rules of playTracks apply
        // unchanged.
        playTracks(Collections.singletonList(track), 0, quality);
    }

    /**
     * Only sends the action to the service; nothing is read or changed in this activity.
     */
    protected void applyContinuousMode() {
        Intent intent = new Intent(this, PlaybackService.class);
        intent.setAction("com.alvalix.sounds.action.UPDATE_CONTINUOUS_MODE");
        startService(intent);
    }

    private void runPendingPlayback() {
        if (pendingTracks != null && !pendingTracks.isEmpty() && mediaController != null) {
            startQueue(pendingTracks, pendingIndex, pendingQuality);
            // Cleared after starting so a later reconnect does not replay the same request.
            pendingTracks = null;
            pendingQuality = null;
            pendingIndex = 0;
        }
    }

    /**
     * Queue positions are matched by mediaId and not by list position: with track ids 7, 9 and 12,
     * startIndex 2 and queue mediaIds "9" and "12", the loop picks index 1; with no match it stays
     * 0.
     */
    private void startQueue(List<com.alvalix.sounds.data.model.Track> tracks, int startIndex, String quality) {
        List<MediaItem> queue = PlayerMediaItemFactory.createQueue(this, tracks, quality);
        if (queue.isEmpty()) {
            ToastUtils.showShort(this, R.string.no_audio);
            return;
        }
        long targetId = tracks.get(startIndex).getId();
        int index = 0;
        for (int i = 0; i < queue.size(); i++) {
            if (String.valueOf(targetId).equals(queue.get(i).mediaId)) {
                index = i;
                break;
            }
        }
        // C.TIME_UNSET starts the chosen item at its default position, and the saved playback
        // speed is applied again on each new queue.
        mediaController.setMediaItems(queue, index, C.TIME_UNSET);
        mediaController.prepare();
        mediaController.setPlaybackSpeed(com.alvalix.sounds.util.SettingsManager.playbackSpeed(this));
        mediaController.play();
        updateMiniPlayer();
    }

    protected void onControllerConnected(MediaController controller) {
    }

    protected void onControllerReleasing(MediaController controller) {
    }

    protected void togglePlayPause() {
        // Does nothing while disconnected or with an empty queue.
        if (mediaController == null || mediaController.getMediaItemCount() == 0) return;
        if (mediaController.isPlaying()) {
            mediaController.pause();
        } else {
            mediaController.play();
        }
    }

    protected void openPlayer() {
        // Only opens the player when an item is loaded, so a tap on an empty mini player has no
        // effect.
        if (mediaController != null && mediaController.getCurrentMediaItem() != null) {
            startActivity(new Intent(this, com.alvalix.sounds.player.PlayerActivity.class));
        }
    }

    protected void requestDownload(com.alvalix.sounds.data.model.Track track, com.alvalix.sounds.data.model.AudioFile selectedAudio) {
        if (track == null) {
            ToastUtils.showShort(this, R.string.no_audio);
            return;
        }
        // Without a chosen audio file the details screen is opened if the track has a positive
        // content post id; otherwise only a no-audio message is shown.
        if (selectedAudio == null) {
            if (track.contentPostId() > 0) {
                openTrackDetails(track);
            } else {
                ToastUtils.showShort(this, R.string.no_audio);
            }
            return;
        }
        try {
            DownloadHelper.Result result = DownloadHelper.enqueue(this, track, selectedAudio);
            int message;
            if (result.status == DownloadStore.Status.DOWNLOADED) {
                message = R.string.already_downloaded;
            } else if (result.status == DownloadStore.Status.QUEUED && result.downloadId < 0) {
                message = R.string.download_in_progress;
            } else if (result.status == DownloadStore.Status.QUEUED) {
                message = R.string.download_started;
            } else {
                message = R.string.download_failed;
            }
            ToastUtils.showShort(this, message);
        } catch (Exception ignored) {
            ToastUtils.showShort(this, R.string.download_failed);
        }
    }

    protected void openTrackDetails(long soundId) {
        // Ids of zero or less are ignored; the launch store is cleared so the player receives only
        // this id, unlike the list overload, which fills it.
        if (soundId <= 0) return;
        PlayerLaunchStore.clear();
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("sound_id", soundId);
        startActivity(intent);
    }

    protected void openTrackDetails(com.alvalix.sounds.data.model.Track track) {
        if (track == null) return;
        openTrackDetails(Collections.singletonList(track), 0);
    }

    protected void openTrackDetails(List<com.alvalix.sounds.data.model.Track> tracks, int startIndex) {
        if (tracks == null || tracks.isEmpty()) return;
        // Unlike playTracks, the index is clamped rather than reset: startIndex 10 with four
        // tracks gives 3, and -2 gives 0.
        int index = Math.max(0, Math.min(startIndex, tracks.size() - 1));
        com.alvalix.sounds.data.model.Track track = tracks.get(index);
        if (track == null) return;
        PlayerLaunchStore.set(tracks, index);
        boolean isCurrentTrack = isCurrentPlaybackTrack(track);
        String quality = AudioUtils.preferredQuality(this);
        boolean canStartInstantly = mediaController != null
            && track.isPlayable()
            && AudioUtils.findPreferred(track, quality) != null;
        // Playback starts here only when connected, the track is playable, audio exists for the
        // preferred quality and it is not already the current track; otherwise the player opens
        // without touching what is playing.
        if (!isCurrentTrack && canStartInstantly) {
            playTracks(tracks, index, quality);
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        // The extra carries contentPostId, not getId, which is also the value
        // isCurrentPlaybackTrack compares.
        intent.putExtra("sound_id", track.contentPostId());
        startActivity(intent);
    }

    private void updateMiniPlayer() {
        if (miniPlayerContainer == null) return;
        if (mediaController == null || mediaController.getCurrentMediaItem() == null) {
            miniPlayerContainer.setVisibility(View.GONE);
            return;
        }
        miniPlayerContainer.setVisibility(View.VISIBLE);
        MediaItem mediaItem = mediaController.getCurrentMediaItem();
        if (mediaItem == null) {
            miniPlayerContainer.setVisibility(View.GONE);
            return;
        }
        MediaMetadata metadata = mediaItem.mediaMetadata;
        // A missing title falls back to the app name; the cover uses the music icon both while
        // loading and when loading fails.
        miniTitle.setText(metadata.title == null ? getString(R.string.app_name) : metadata.title);
        miniPlayPause.setImageResource(mediaController.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        Glide.with(this)
            .load(metadata.artworkUri)
            .placeholder(R.drawable.ic_music)
            .error(R.drawable.ic_music)
            .into(miniCover);
        updateProgress();
    }

    /**
     * The track is rebuilt from the "track_json" string in the current item's metadata extras; a
     * missing or empty string, or any parse error, gives null.
     */
    private com.alvalix.sounds.data.model.Track getCurrentPlaybackTrack() {
        if (mediaController == null || mediaController.getCurrentMediaItem() == null) return null;
        MediaMetadata metadata = mediaController.getCurrentMediaItem().mediaMetadata;
        String json = metadata.extras == null ? null : metadata.extras.getString("track_json");
        if (TextUtils.isEmpty(json)) return null;
        try {
            return playerGson.fromJson(json, com.alvalix.sounds.data.model.Track.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean isCurrentPlaybackTrack(com.alvalix.sounds.data.model.Track track) {
        if (track == null) return false;
        com.alvalix.sounds.data.model.Track currentTrack = getCurrentPlaybackTrack();
        // Tracks count as the same when their content post ids match, even if other fields differ.
        return currentTrack != null && currentTrack.contentPostId() == track.contentPostId();
    }

    private void updateProgress() {
        if (miniProgress == null || mediaController == null) return;
        long duration = mediaController.getDuration();
        long position = mediaController.getCurrentPosition();
        // An unknown or non-positive duration resets the bar to 0, which also keeps the division
        // below from dividing by zero.
        if (duration <= 0 || duration == C.TIME_UNSET) {
            miniProgress.setProgress(0);
            return;
        }
        // Progress bar is scaled to 0..1000
        int progress = (int) Math.min(1000, position * 1000 / duration);
        miniProgress.setProgress(progress);
    }
}
