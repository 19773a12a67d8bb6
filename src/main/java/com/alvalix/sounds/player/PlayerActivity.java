/*
 * Runs a full-screen player screen on top of a media controller supplied by the base activity. It
 * reads a requested sound id from the launching intent and resolves it through cached or freshly
 * fetched track detail, then starts a single track, a caller-provided queue, or a collection's
 * child tracks. After the controller connects, handleLaunchRequest acts on the request once. From
 * then on, fullPlayerListener and a 500 ms polling runnable keep the title, cover, buttons, seek
 * bar and child list in step with the controller. Per-post id fields stop detail, comment and
 * favorite work from repeating, and most network callbacks recheck the current post so late
 * answers for an earlier track are dropped.
 */
package com.alvalix.sounds.player;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.local.LocalRepository;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.CommentCreateResponse;
import com.alvalix.sounds.data.model.CommentListResponse;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.model.TrackDetailResponse;
import com.alvalix.sounds.databinding.ActivityPlayerBinding;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.ui.comments.CommentAdapter;
import com.alvalix.sounds.ui.detail.EmbeddedTrackAdapter;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.CacheStore;
import com.alvalix.sounds.util.DownloadStore;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.PlaylistDialogs;
import com.alvalix.sounds.util.SettingsManager;
import com.alvalix.sounds.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActivity extends BasePlayerActivity {

    /**
     * Private shared-preferences file that remembers the commenter's name and email. onCreate
     * reads it back into the comment form, and submitComment writes it before each send.
     */
    private static final String COMMENT_PREFS = "comment_identity";

    private ActivityPlayerBinding binding;

    /**
     * Polling, post-download refreshes and deferred UI updates are all posted here, so they run on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parses the track_json extra stored on each MediaItem back into a Track.
     */
    private final Gson gson = new Gson();
    private final TrackRepository repository = new TrackRepository();
    private LocalRepository localRepository;

    private CommentAdapter commentAdapter;
    private EmbeddedTrackAdapter embeddedTrackAdapter;
    /**
     * Holds the tracks decoded from the controller's items, but only when every item shares one
     * positive source post id. Otherwise it is kept empty.
     */
    private final List<Track> embeddedQueueTracks = new ArrayList<>();

    /**
     * Track decoded from the playing media item, or replaced by fetched detail for standalone
     * tracks. Late callbacks compare its contentPostId to decide whether their result still
     * applies.
     */
    private Track currentTrack;
    /**
     * Detail record of the parent collection whose children are playing. getDetailTrack uses it
     * for favorite, share and comments while the playing child's source post id equals its id.
     */
    private Track collectionDetailTrack;
    /**
     * Quality label read from the playing item's extras. It selects the AudioFile for the download
     * state, the download itself and a new favorite.
     */
    private String currentQuality;

    private boolean favorite;
    private boolean userSeeking;
    private boolean downloadReceiverRegistered = false;
    /**
     * Together with displayedCoverTrackId, this lets bindCover skip reloading an image that is
     * already shown. Long.MIN_VALUE never equals a positive post id, so it forces the next load.
     */
    private boolean displayedCoverHasRealImage = false;
    private long displayedCoverTrackId = Long.MIN_VALUE;
    /**
     * Each field holds the post id for which that step was last requested or done, and -1 means
     * none. Repeated UI refreshes check these fields so they don't repeat a detail fetch, a detail
     * apply, a favorite lookup or a comment load.
     */
    private long detailRequestedForId = -1;
    private long detailLoadedForId = -1;
    private long lastFavoriteId = -1;
    private long commentsLoadedForId = -1;

    /**
     * requestedTrackId is the sound_id from the latest intent. requestedQueueIndex is the selected
     * position in the handed-over queue.
     */
    private long requestedTrackId;
    private int requestedQueueIndex;
    /**
     * launchRequestHandled makes handleLaunchRequest act once per intent.
     * waitingForRequestedPlayback keeps the launch preview on screen until the controller's
     * current item matches the request.
     */
    private boolean launchRequestHandled;
    private boolean waitingForRequestedPlayback;
    private long launchAppliedForId = -1;
    /**
     * Request id whose cover placeholder was already drawn, so repeated preview refreshes don't
     * wipe a loaded image.
     */
    private long placeholderShownForRequestId = Long.MIN_VALUE;
    private Track launchPreviewTrack;
    /**
     * Queue handed over with the launch. When a collection resolves, its playable children replace
     * this queue.
     */
    private final List<Track> requestedQueue = new ArrayList<>();

    /**
     * Requests in flight are kept here so a newer request or onDestroy can cancel them.
     * collectionFallbackCall is the OkHttp call returned by CollectionAudioResolver.resolve.
     */
    private retrofit2.Call<TrackDetailResponse> launchCall;
    private retrofit2.Call<TrackDetailResponse> detailCall;
    private retrofit2.Call<CommentListResponse> commentCall;
    private retrofit2.Call<CommentCreateResponse> submitCommentCall;
    private Call collectionFallbackCall;

    /**
     * Refreshes the download label when the system download manager finishes or the app broadcasts
     * a state change. The refresh is posted with a 200 ms delay instead of running inside
     * onReceive.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                    || "com.alvalix.sounds.action.DOWNLOAD_STATE_CHANGED".equals(action)) {
                handler.postDelayed(PlayerActivity.this::updateDownloadState, 200);
            }
        }
    };

    /**
     * Item transitions and metadata changes trigger a full updatePlayerUi rebuild. Play/pause and
     * playback-state changes only update the play icon, the child-list highlight and the progress.
     * Because of the else-if, a batch holding both kinds of event runs only the full rebuild,
     * which sets the play icon as well.
     */
    private final Player.Listener fullPlayerListener = new Player.Listener() {
        @Override
        public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
            if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)
                    || events.contains(Player.EVENT_MEDIA_METADATA_CHANGED)) {
                updatePlayerUi();
            } else if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)
                    || events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
                binding.btnPlayPause.setImageResource(player.isPlaying()
                        ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
                updateEmbeddedPlaybackState();
                updateProgress();
            }
        }
    };

    /**
     * Re-posts itself every 500 ms to move the seek bar and time labels. onControllerConnected
     * starts it, and onControllerReleasing and onDestroy remove it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());

        // The adapters are created before any controller callback can call updatePlayerUi, which
        // uses both of them.
        localRepository = new LocalRepository(this);
        commentAdapter = new CommentAdapter();
        binding.recyclerComments.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerComments.setAdapter(commentAdapter);
        binding.recyclerComments.setNestedScrollingEnabled(false);

        // Taps on the child list are passed on with the row position, which matches the
        // controller's item index because bindEmbeddedQueue builds the list from those items in
        // order.
        embeddedTrackAdapter = new EmbeddedTrackAdapter(new EmbeddedTrackAdapter.Listener() {
            @Override
            public void onPlayClick(Track track, int position, boolean alreadyPlaying) {
                playEmbeddedQueueItem(position, alreadyPlaying);
            }

            @Override
            public void onDownloadClick(Track track, int position) {
                downloadEmbeddedTrack(track);
            }
        });
        binding.recyclerEmbeddedTracks.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerEmbeddedTracks.setAdapter(embeddedTrackAdapter);
        binding.recyclerEmbeddedTracks.setNestedScrollingEnabled(false);

        // Restores the commenter identity saved by the last successful validation in
        // submitComment.
        binding.editCommentName.setText(getSharedPreferences(COMMENT_PREFS, MODE_PRIVATE).getString("name", ""));
        binding.editCommentEmail.setText(getSharedPreferences(COMMENT_PREFS, MODE_PRIVATE).getString("email", ""));

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.btnPlayPause.setOnClickListener(v -> togglePlayPause());
        binding.btnPrevious.setOnClickListener(v -> navigateQueue(-1));
        binding.btnNext.setOnClickListener(v -> navigateQueue(1));
        binding.btnFavorite.setOnClickListener(v -> toggleFavorite());
        binding.btnAddPlaylist.setOnClickListener(v -> addToPlaylist());
        binding.btnDownload.setOnClickListener(v -> downloadCurrent());
        binding.btnShare.setOnClickListener(v -> shareCurrent());
        binding.btnSpeed.setOnClickListener(v -> chooseSpeed());
        binding.btnRepeat.setOnClickListener(v -> cycleRepeat());
        binding.btnContinuous.setOnClickListener(v -> toggleContinuous());
        binding.btnSubmitComment.setOnClickListener(v -> submitComment());

        // The seek bar works on a 0..1000 scale. While the user drags, only the time label follows
        // the thumb, and the real seek happens once on release. For example, with a 240000 ms
        // track and progress 250, the label and the seek target are both 240000 * 250 / 1000 =
        // 60000 ms.
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaController != null) {
                    long duration = mediaController.getDuration();
                    if (duration > 0 && duration != C.TIME_UNSET) {
                        binding.txtCurrent.setText(AudioUtils.formatDuration(duration * progress / 1000));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set, updateProgress stops, so polling can't drag the thumb
                // back under the finger.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaController != null) {
                    long duration = mediaController.getDuration();
                    if (duration > 0 && duration != C.TIME_UNSET) {
                        mediaController.seekTo(duration * seekBar.getProgress() / 1000);
                    }
                }
                userSeeking = false;
            }
        });

        // This only records the request. Playback starts later, in onControllerConnected or
        // onNewIntent, once a controller exists.
        readLaunchRequest(getIntent());

        // Sayfa açıldığında reklamı yükle
        binding.adPlayer.loadAd();
    }

    /**
     * Records a new launch request from the intent's sound_id extra. An intent without a positive
     * id is ignored, and the current state stays as it is. If the controller already plays that
     * post, waiting stays false and the per-post guards are kept, so reopening the screen for the
     * running track doesn't reload its detail or comments.
     */
    private void readLaunchRequest(Intent intent) {
        long incomingId = intent == null ? 0 : intent.getLongExtra("sound_id", 0);
        if (incomingId <= 0) {
            return;
        }

        boolean samePlayback = mediaController != null && isCurrentPlaybackFor(incomingId);
        requestedTrackId = incomingId;
        launchRequestHandled = false;
        launchAppliedForId = -1;
        waitingForRequestedPlayback = !samePlayback;
        launchPreviewTrack = null;
        requestedQueue.clear();
        requestedQueueIndex = 0;

        // A queue handed over through PlayerLaunchStore supplies the preview title and the
        // playback order. The selected index is clamped into range: on a 3-track queue, index 7
        // becomes 2 and -1 becomes 0.
        PlayerLaunchStore.LaunchData launchData = PlayerLaunchStore.consume();
        if (launchData != null && launchData.tracks != null && !launchData.tracks.isEmpty()) {
            requestedQueue.addAll(launchData.tracks);
            requestedQueueIndex = Math.max(0, Math.min(launchData.selectedIndex, requestedQueue.size() - 1));
            launchPreviewTrack = requestedQueue.get(requestedQueueIndex);
        }

        // Any pending launch lookup for an earlier id is cancelled. Its callback also compares
        // ids, so a late answer can't apply either way.
        if (launchCall != null) {
            launchCall.cancel();
            launchCall = null;
        }

        if (!samePlayback) {
            collectionDetailTrack = null;
            detailRequestedForId = -1;
            detailLoadedForId = -1;
            lastFavoriteId = -1;
            commentsLoadedForId = -1;
            placeholderShownForRequestId = Long.MIN_VALUE;
        }
    }

    /**
     * Reuses this screen for a new request. If no controller is connected yet,
     * onControllerConnected shows the preview and handles the request when it connects.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readLaunchRequest(intent);
        if (mediaController != null) {
            if (isWaitingForRequestedTrack()) {
                showLaunchPreview();
            } else {
                updatePlayerUi();
            }
            handleLaunchRequest();
        }
    }

    /**
     * The base activity calls this once the controller exists. It attaches the listener and the
     * video surface, restores the saved speed and continuous mode, then runs the pending launch.
     * Removing the runnable before posting it keeps a single polling loop if the controller
     * connects again.
     */
    @Override
    protected void onControllerConnected(MediaController controller) {
        controller.addListener(fullPlayerListener);
        binding.playerView.setPlayer(controller);
        controller.setPlaybackSpeed(SettingsManager.playbackSpeed(this));
        applyContinuousMode();
        if (isWaitingForRequestedTrack()) {
            showLaunchPreview();
        } else {
            updatePlayerUi();
        }
        handleLaunchRequest();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    /**
     * Acts at most once per readLaunchRequest, because both onNewIntent and onControllerConnected
     * call it.
     */
    private void handleLaunchRequest() {
        if (launchRequestHandled || requestedTrackId <= 0) {
            return;
        }
        launchRequestHandled = true;
        loadRequestedTrack(requestedTrackId);
    }

    /**
     * Resolves the request from cached detail first, so playback can start without waiting for the
     * network. It then always fetches fresh detail and resolves a second time on success. The
     * checks in handleResolvedLaunchTrack and applyCollectionQueue decide whether that second pass
     * restarts playback.
     */
    private void loadRequestedTrack(long id) {
        if (id <= 0) {
            return;
        }

        @SuppressWarnings("unchecked")
        TrackDetailResponse cached = CacheStore.get(this, "track_detail_v5_" + id, TrackDetailResponse.class);
        if (cached != null && cached.getData() != null && isUsableCachedDetail(cached.getData())) {
            handleResolvedLaunchTrack(cached.getData());
        }

        if (launchCall != null) {
            launchCall.cancel();
        }
        launchCall = repository.detail(id);
        launchCall.enqueue(new Callback<TrackDetailResponse>() {
            @Override
            public void onResponse(retrofit2.Call<TrackDetailResponse> call, Response<TrackDetailResponse> response) {
                // If a newer request has replaced requestedTrackId, this response belongs to an
                // old request and is dropped.
                if (requestedTrackId != id) {
                    return;
                }
                TrackDetailResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null) {
                    CacheStore.put(PlayerActivity.this, "track_detail_v5_" + id, body);
                    handleResolvedLaunchTrack(body.getData());
                    return;
                }
                // An error toast appears only when the controller has nothing loaded. Either way
                // the preview ends and the screen shows whatever is playing.
                if (mediaController == null || mediaController.getCurrentMediaItem() == null) {
                    ToastUtils.showShort(PlayerActivity.this, R.string.server_error);
                }
                waitingForRequestedPlayback = false;
                updatePlayerUi();
            }

            @Override
            public void onFailure(retrofit2.Call<TrackDetailResponse> call, Throwable t) {
                if (requestedTrackId == id) {
                    // Cancellation comes only from a newer lookup replacing this one or from
                    // onDestroy, so a cancelled call leaves both the toast and the waiting state
                    // alone.
                    if (!call.isCanceled() && (mediaController == null || mediaController.getCurrentMediaItem() == null)) {
                        ToastUtils.showShort(PlayerActivity.this, R.string.network_error);
                    }
                    if (!call.isCanceled()) {
                        waitingForRequestedPlayback = false;
                        updatePlayerUi();
                    }
                }
            }
        });
    }

    /**
     * Turns resolved detail into playback. A collection plays its children directly only when
     * every embedded entry is playable. Otherwise the children are resolved from the page, with
     * the playable subset as fallback; for example, 5 embedded entries with 4 playable go to
     * resolveCollectionFromPage with those 4. detailLoadedForId is set first, so the detail check
     * in updateTrackActions won't fetch this post again.
     */
    private void handleResolvedLaunchTrack(Track track) {
        if (track == null || track.getId() <= 0) {
            return;
        }
        long requestedId = track.getId();
        detailLoadedForId = requestedId;
        if (track.isCollection()) {
            collectionDetailTrack = track;
            List<Track> children = AudioUtils.playableEmbeddedTracks(track);
            int rawChildCount = track.getEmbeddedTracks() == null ? 0 : track.getEmbeddedTracks().size();
            if (!children.isEmpty() && children.size() == rawChildCount) {
                applyCollectionQueue(track, children);
            } else {
                resolveCollectionFromPage(track, children);
            }
            return;
        }

        collectionDetailTrack = null;
        // A plain track with no playable file still goes to the page resolver, with no fallback
        // children.
        if (!AudioUtils.isPlayableTrack(track)) {
            resolveCollectionFromPage(track, new ArrayList<>());
            return;
        }
        // When the controller already plays this post, only the track and its actions are
        // refreshed. No play call is made, so the running position is kept.
        if (isCurrentPlaybackFor(requestedId)) {
            launchAppliedForId = requestedId;
            currentTrack = track;
            waitingForRequestedPlayback = false;
            launchPreviewTrack = null;
            updateTrackActions();
            updateDownloadState();
            updatePlayerUi();
            return;
        }
        launchAppliedForId = requestedId;
        waitingForRequestedPlayback = false;
        launchPreviewTrack = null;

        // With a launch queue, the fetched detail replaces the selected entry, so the played item
        // carries full details. The whole queue then starts at that index.
        if (!requestedQueue.isEmpty()) {
            int index = Math.max(0, Math.min(requestedQueueIndex, requestedQueue.size() - 1));
            requestedQueue.set(index, track);
            playTracks(requestedQueue, index, AudioUtils.preferredQuality(this));
            return;
        }
        playSingleTrack(track, AudioUtils.preferredQuality(this));
    }

    /**
     * Cached detail counts only if it can start playback. A collection needs at least one playable
     * child, and a single track must itself be playable.
     */
    private boolean isUsableCachedDetail(Track track) {
        if (track == null) {
            return false;
        }
        if (track.isCollection()) {
            return !AudioUtils.playableEmbeddedTracks(track).isEmpty();
        }
        return AudioUtils.isPlayableTrack(track);
    }

    /**
     * Makes the children the requested queue and plays them from the first child. It only
     * refreshes the UI instead when this collection was already applied with the same children, or
     * when the controller already holds exactly these children in order under this collection.
     * That way a second resolution after the cached one doesn't restart the audio.
     */
    private void applyCollectionQueue(Track requestedCollection, List<Track> children) {
        if (requestedCollection == null || children == null || children.isEmpty()) {
            return;
        }
        // Cancelling the page resolution here means a queue applied from detail can't later be
        // overwritten by a slower page result.
        if (collectionFallbackCall != null) {
            collectionFallbackCall.cancel();
            collectionFallbackCall = null;
        }
        long requestedId = requestedCollection.getId();
        // Both checks must run before requestedQueue is overwritten below, because sameRequest
        // compares the new children with the previous queue.
        boolean sameRequest = launchAppliedForId == requestedId && sameCollectionTracks(requestedQueue, children);
        boolean alreadyCurrent = isCurrentCollectionQueue(requestedId, children);
        launchAppliedForId = requestedId;
        waitingForRequestedPlayback = false;
        launchPreviewTrack = null;
        collectionDetailTrack = requestedCollection;
        // A copy of the resolved children is stored on the collection record, so the record
        // returned by getDetailTrack lists what is actually queued.
        requestedCollection.setEmbeddedTracks(new ArrayList<>(children));
        requestedQueue.clear();
        requestedQueue.addAll(children);
        requestedQueueIndex = 0;

        if (!sameRequest && !alreadyCurrent) {
            playTracks(requestedQueue, 0, AudioUtils.preferredQuality(this));
            return;
        }
        updatePlayerUi();
        updateTrackActions();
    }

    /**
     * Compares the two lists pair by pair in order, using both the id and the content post id. A
     * size difference or a null entry on either side counts as different.
     */
    private boolean sameCollectionTracks(List<Track> first, List<Track> second) {
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int index = 0; index < first.size(); index++) {
            Track left = first.get(index);
            Track right = second.get(index);
            if (left == null || right == null || left.getId() != right.getId()
                    || left.contentPostId() != right.contentPostId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the controller's items, decoded from track_json, match the children
     * one-to-one in order and each names collectionId as its source post. An empty controller
     * never matches.
     */
    private boolean isCurrentCollectionQueue(long collectionId, List<Track> children) {
        if (mediaController == null
                || mediaController.getMediaItemCount() != children.size()
                || mediaController.getMediaItemCount() == 0) {
            return false;
        }
        for (int index = 0; index < mediaController.getMediaItemCount(); index++) {
            Track current = trackFromMediaItem(mediaController.getMediaItemAt(index));
            if (current == null || current.getSourcePostId() != collectionId
                    || current.getId() != children.get(index).getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any earlier page resolution is cancelled first, so only the newest one can apply a queue.
     * Results are dropped if another id was requested in the meantime or the screen is finishing.
     */
    private void resolveCollectionFromPage(Track requestedCollection, List<Track> fallbackChildren) {
        if (collectionFallbackCall != null) {
            collectionFallbackCall.cancel();
            collectionFallbackCall = null;
        }
        long requestedId = requestedCollection.getId();
        collectionFallbackCall = CollectionAudioResolver.resolve(requestedCollection, new CollectionAudioResolver.Listener() {
            @Override
            public void onResolved(List<Track> resolvedTracks) {
                collectionFallbackCall = null;
                if (requestedTrackId != requestedId || isFinishing()) {
                    return;
                }
                applyCollectionQueue(requestedCollection, resolvedTracks);
            }

            @Override
            public void onFailure() {
                collectionFallbackCall = null;
                if (requestedTrackId != requestedId || isFinishing()) {
                    return;
                }
                // On failure, the partial list of playable children is still played if there is
                // one. Otherwise waiting ends, the preview is cleared and a no-audio toast
                // appears.
                if (fallbackChildren != null && !fallbackChildren.isEmpty()) {
                    applyCollectionQueue(requestedCollection, fallbackChildren);
                } else {
                    waitingForRequestedPlayback = false;
                    launchPreviewTrack = null;
                    updatePlayerUi();
                    ToastUtils.showShort(PlayerActivity.this, R.string.no_audio);
                }
            }
        });
    }

    /**
     * Rebuilds the Track stored as JSON under the track_json extra. A missing extra or malformed
     * JSON gives null instead of an exception, and callers treat null as an unknown track.
     */
    private Track trackFromMediaItem(MediaItem item) {
        if (item == null) return null;
        String json = item.mediaMetadata.extras == null
                ? null : item.mediaMetadata.extras.getString("track_json");
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, Track.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    private Track getControllerTrack() {
        if (mediaController == null) return null;
        return trackFromMediaItem(mediaController.getCurrentMediaItem());
    }

    /**
     * Matches on the playing track's contentPostId, not on the library id from getId. Non-positive
     * ids never match.
     */
    private boolean isCurrentPlaybackFor(long realTrackId) {
        if (realTrackId <= 0) return false;
        Track current = getControllerTrack();
        return current != null && current.contentPostId() == realTrackId;
    }

    /**
     * True while a launch is pending and the controller still plays something else.
     */
    private boolean isWaitingForRequestedTrack() {
        return waitingForRequestedPlayback
                && requestedTrackId > 0
                && !isCurrentPlaybackFor(requestedTrackId);
    }

    /**
     * Shows the pending request instead of whatever the controller still plays. Navigation and
     * download are disabled and the child list is hidden. The title comes from the launch queue
     * entry when there is one.
     */
    private void showLaunchPreview() {
        Track preview = launchPreviewTrack;
        binding.playerView.setVisibility(View.GONE);
        binding.imgCover.setVisibility(View.VISIBLE);
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_white);
        binding.btnPrevious.setEnabled(false);
        binding.btnNext.setEnabled(false);
        binding.btnDownload.setEnabled(false);
        binding.txtDownloadState.setAlpha(0.45f);
        hideEmbeddedQueue();

        // bindCover returns at once for a null track, so without a preview entry the previous
        // image stays on screen.
        if (preview == null) {
            binding.txtTitle.setText(R.string.app_name);
            bindCover(null, null);
        } else {
            binding.txtTitle.setText(preview.displayTitle());
            showCoverPlaceholderOnce();
        }
    }

    /**
     * Undoes onControllerConnected: it stops polling, detaches the video surface and removes the
     * listener, so no callbacks arrive from a released controller.
     */
    @Override
    protected void onControllerReleasing(MediaController controller) {
        handler.removeCallbacks(progressRunnable);
        binding.playerView.setPlayer(null);
        if (controller != null) {
            controller.removeListener(fullPlayerListener);
        }
    }

    /**
     * Central refresh, run by the listener, navigation and launch handling. It reads everything
     * from the controller's current item and its extras.
     */
    private void updatePlayerUi() {
        if (mediaController == null) {
            binding.txtTitle.setText(R.string.app_name);
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_white);
            hideEmbeddedQueue();
            return;
        }
        MediaItem item = mediaController.getCurrentMediaItem();
        if (item == null) {
            binding.txtTitle.setText(R.string.app_name);
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_white);
            hideEmbeddedQueue();
            return;
        }

        MediaMetadata metadata = item.mediaMetadata;
        Track playingTrack = trackFromMediaItem(item);
        long playingId = playingTrack == null ? -1 : playingTrack.contentPostId();
        // While a launch is pending, a playing post equal to requestedTrackId ends the wait. Any
        // other item keeps the preview up and skips the rest of this method, so the old track's
        // title, cover and comments aren't shown.
        if (waitingForRequestedPlayback) {
            if (requestedTrackId > 0 && playingId == requestedTrackId) {
                waitingForRequestedPlayback = false;
                launchPreviewTrack = null;
            } else {
                showLaunchPreview();
                return;
            }
        }

        binding.txtTitle.setText(metadata.title == null ? getString(R.string.app_name) : metadata.title);
        binding.btnPlayPause.setImageResource(mediaController.isPlaying()
                ? R.drawable.ic_pause_white : R.drawable.ic_play_white);

        // Previous and next stay enabled at the ends of a queue with more than one item when
        // continuous play is on, because navigateQueue then wraps around.
        boolean multi = mediaController.getMediaItemCount() > 1;
        binding.btnPrevious.setEnabled(mediaController.hasPreviousMediaItem()
                || (multi && SettingsManager.continuousPlay(this)));
        binding.btnNext.setEnabled(mediaController.hasNextMediaItem()
                || (multi && SettingsManager.continuousPlay(this)));

        currentQuality = metadata.extras == null ? null : metadata.extras.getString("quality");
        String mimeType = metadata.extras == null ? null : metadata.extras.getString("mime_type");
        // Only a mime_type starting with video/ shows the video surface. Anything else, including
        // a missing type, shows the cover.
        boolean video = mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("video/");
        binding.playerView.setVisibility(video ? View.VISIBLE : View.GONE);
        binding.imgCover.setVisibility(video ? View.GONE : View.VISIBLE);
        bindCover(playingTrack, metadata.artworkUri);

        // A null playing track counts as a change, so currentTrack is cleared when the item
        // carries no usable track_json.
        boolean trackChanged = playingTrack == null
                || currentTrack == null || currentTrack.getId() != playingTrack.getId();
        if (trackChanged) {
            long previousPostId = currentTrack == null ? -1 : currentTrack.contentPostId();
            long nextPostId = playingTrack == null ? -1 : playingTrack.contentPostId();
            currentTrack = playingTrack;
            // Per-post state is reset only when the content post differs, so moving between items
            // of the same post keeps the loaded comments and detail. detailLoadedForId survives
            // when it already names the new post, as happens when handleResolvedLaunchTrack set it
            // before playback reached that item.
            if (previousPostId != nextPostId) {
                detailRequestedForId = -1;
                if (detailLoadedForId != nextPostId) {
                    detailLoadedForId = -1;
                }
                lastFavoriteId = -1;
                commentsLoadedForId = -1;
                if (commentAdapter != null) {
                    commentAdapter.replace(null);
                }
                binding.txtCommentsState.setVisibility(View.GONE);
                if (commentCall != null) {
                    commentCall.cancel();
                    commentCall = null;
                }
                if (detailCall != null) {
                    detailCall.cancel();
                    detailCall = null;
                }
                // The collection record is kept only when its id equals the new content post id.
                if (collectionDetailTrack != null && collectionDetailTrack.getId() != nextPostId) {
                    collectionDetailTrack = null;
                }
            }
        }

        bindEmbeddedQueue();
        updateEmbeddedPlaybackState();

        // The speed label uses trimSpeed: 1.25 shows as 1.25× and 1.0 as 1×.
        binding.btnSpeed.setText(String.format(Locale.getDefault(),
                "%s×", trimSpeed(mediaController.getPlaybackParameters().speed)));
        updateRepeatUi();
        updateContinuousUi();
        updateTrackActions();
        updateProgress();
    }

    /**
     * Shows the child list only when the controller holds at least two items that all decode and
     * share the same positive source post id. Any item that fails this hides the whole list, so a
     * mixed or plain queue never shows it.
     */
    private void bindEmbeddedQueue() {
        embeddedQueueTracks.clear();
        if (mediaController == null || mediaController.getMediaItemCount() < 2) {
            hideEmbeddedQueue();
            return;
        }

        long parentId = -1;
        for (int index = 0; index < mediaController.getMediaItemCount(); index++) {
            MediaItem item = mediaController.getMediaItemAt(index);
            String json = item.mediaMetadata.extras == null
                    ? null : item.mediaMetadata.extras.getString("track_json");
            if (TextUtils.isEmpty(json)) {
                hideEmbeddedQueue();
                return;
            }
            Track track;
            try {
                track = gson.fromJson(json, Track.class);
            } catch (Exception ignored) {
                hideEmbeddedQueue();
                return;
            }
            if (track == null || track.getSourcePostId() <= 0) {
                hideEmbeddedQueue();
                return;
            }
            if (parentId <= 0) {
                parentId = track.getSourcePostId();
            } else if (parentId != track.getSourcePostId()) {
                hideEmbeddedQueue();
                return;
            }
            embeddedQueueTracks.add(track);
        }

        if (embeddedQueueTracks.size() < 2) {
            hideEmbeddedQueue();
            return;
        }

        binding.embeddedTracksSection.setVisibility(View.VISIBLE);
        embeddedTrackAdapter.replace(embeddedQueueTracks);
        updateEmbeddedPlaybackState();
    }

    /**
     * Clears both the visible list and the adapter's playing highlight, so a later list can't show
     * a stale mark.
     */
    private void hideEmbeddedQueue() {
        binding.embeddedTracksSection.setVisibility(View.GONE);
        embeddedQueueTracks.clear();
        if (embeddedTrackAdapter != null) {
            embeddedTrackAdapter.replace(new ArrayList<>());
            embeddedTrackAdapter.clearPlaybackState();
        }
    }

    /**
     * Tapping the current child toggles play/pause, but only when the adapter reports it as
     * already playing. Tapping another index jumps to that item's default position, prepares and
     * plays. The UI refresh is posted 100 ms later instead of running at once.
     */
    private void playEmbeddedQueueItem(int position, boolean alreadyPlaying) {
        if (mediaController == null || position < 0 || position >= mediaController.getMediaItemCount()) {
            return;
        }
        if (mediaController.getCurrentMediaItemIndex() == position) {
            if (alreadyPlaying) {
                if (mediaController.isPlaying()) mediaController.pause();
                else mediaController.play();
                updatePlayerUi();
            }
            return;
        }
        mediaController.seekToDefaultPosition(position);
        mediaController.prepare();
        mediaController.play();
        handler.postDelayed(this::updatePlayerUi, 100);
    }

    /**
     * Uses the user's preferred quality rather than the playing item's quality. When no file
     * matches, it reports that here and doesn't request a download.
     */
    private void downloadEmbeddedTrack(Track track) {
        if (track == null) return;
        AudioFile audio = AudioUtils.findPreferred(track, AudioUtils.preferredQuality(this));
        if (audio == null) {
            ToastUtils.showShort(this, R.string.download_not_available);
            return;
        }
        requestDownload(track, audio);
    }

    /**
     * Works on the collection record while one of its children plays, so the detail fetch,
     * comments and favorite all use that record. Detail is fetched only if it is neither loaded
     * nor requested for this post, and loadComments skips itself when the post is already loaded.
     * The favorite lookup is skipped for the same library id, and its async answer applies only if
     * the detail track is still the same.
     */
    private void updateTrackActions() {
        Track track = getDetailTrack();
        if (track == null) return;

        long realId = track.contentPostId();
        if (detailLoadedForId != realId && detailRequestedForId != realId) {
            loadTrackDetails(realId);
        }
        loadComments(realId, false);
        updateDownloadState();

        long libraryId = track.getId();
        if (lastFavoriteId == libraryId) return;
        lastFavoriteId = libraryId;
        localRepository.isFavorite(libraryId, fav -> {
            Track currentDetail = getDetailTrack();
            if (currentDetail == null || currentDetail.getId() != libraryId) return;
            favorite = fav;
            binding.btnFavorite.setImageResource(favorite
                    ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        });
    }

    /**
     * Marks the post as requested before anything else, so re-entrant updateTrackActions calls
     * from applyLoadedTrackDetails don't start a second request. Cached detail is applied right
     * away, and the network result replaces it when it arrives for the same content post.
     */
    private void loadTrackDetails(long postId) {
        if (postId <= 0 || detailRequestedForId == postId) return;
        detailRequestedForId = postId;
        @SuppressWarnings("unchecked")
        TrackDetailResponse cached = CacheStore.get(this, "track_detail_v5_" + postId,
                TrackDetailResponse.class);
        if (cached != null && cached.getData() != null) {
            applyLoadedTrackDetails(postId, cached.getData());
        }
        if (detailCall != null) detailCall.cancel();
        detailCall = repository.detail(postId);
        detailCall.enqueue(new Callback<TrackDetailResponse>() {
            @Override
            public void onResponse(retrofit2.Call<TrackDetailResponse> call, Response<TrackDetailResponse> response) {
                TrackDetailResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess()
                        && body.getData() != null && isCurrentContent(postId)) {
                    CacheStore.put(PlayerActivity.this, "track_detail_v5_" + postId, body);
                    applyLoadedTrackDetails(postId, body.getData());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<TrackDetailResponse> call, Throwable t) {
                // A real failure clears the request mark so the next refresh retries. A cancelled
                // call leaves the mark alone.
                if (!call.isCanceled() && isCurrentContent(postId)) {
                    detailRequestedForId = -1;
                }
            }
        });
    }

    /**
     * If the playing item is a child with a positive source post id, the loaded detail goes to the
     * collection record and the child stays as played. Otherwise the detail replaces currentTrack.
     * The actions are then refreshed with detailLoadedForId set to postId.
     */
    private void applyLoadedTrackDetails(long postId, Track loaded) {
        if (loaded == null || !isCurrentContent(postId)) return;
        if (currentTrack != null && currentTrack.getSourcePostId() > 0) {
            collectionDetailTrack = loaded;
        } else {
            currentTrack = loaded;
        }
        detailLoadedForId = postId;
        updateTrackActions();
        updateDownloadState();
    }

    private boolean isCurrentContent(long postId) {
        return currentTrack != null && currentTrack.contentPostId() == postId;
    }

    /**
     * force skips both the already-loaded guard and the cache, and is used after posting a comment
     * and in onStart. The guard is set before the request so repeated refreshes don't fire it
     * again. A failed or unsuccessful answer resets the guard to -1, so a later refresh retries.
     */
    private void loadComments(long postId, boolean force) {
        if (postId <= 0 || (!force && commentsLoadedForId == postId)) return;
        commentsLoadedForId = postId;

        if (!force) {
            @SuppressWarnings("unchecked")
            CommentListResponse cached = CacheStore.get(this, "comments_" + postId,
                    CommentListResponse.class);
            if (cached != null && cached.getData() != null) {
                commentAdapter.replace(cached.getData());
                binding.txtCommentsState.setVisibility(commentAdapter.getItemCount() == 0
                        ? View.VISIBLE : View.GONE);
            }
        }
        binding.progressComments.setVisibility(View.VISIBLE);

        if (commentCall != null) commentCall.cancel();
        commentCall = repository.comments(postId);
        commentCall.enqueue(new Callback<CommentListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CommentListResponse> call, Response<CommentListResponse> response) {
                // A response for another post is ignored, and the spinner is left to the newer
                // request.
                if (currentTrack == null || currentTrack.contentPostId() != postId) return;
                binding.progressComments.setVisibility(View.GONE);
                CommentListResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    commentAdapter.replace(body.getData());
                    CacheStore.put(PlayerActivity.this, "comments_" + postId, body);
                } else {
                    commentsLoadedForId = -1;
                }
                binding.txtCommentsState.setVisibility(commentAdapter.getItemCount() == 0
                        ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<CommentListResponse> call, Throwable t) {
                if (call.isCanceled() || currentTrack == null
                        || currentTrack.contentPostId() != postId) return;
                binding.progressComments.setVisibility(View.GONE);
                binding.txtCommentsState.setVisibility(commentAdapter.getItemCount() == 0
                        ? View.VISIBLE : View.GONE);
                commentsLoadedForId = -1;
            }
        });
    }

    /**
     * Checks the trimmed input: the name needs at least 2 characters, the content at least 3, and
     * the email must match Android's email pattern. For example, the name "A" is rejected. Name
     * and email are saved before sending, so they come back next time even if the request fails.
     */
    private void submitComment() {
        if (currentTrack == null) return;
        String name = cleanText(binding.editCommentName.getText());
        String email = cleanText(binding.editCommentEmail.getText());
        String content = cleanText(binding.editCommentContent.getText());
        if (name.length() < 2 || content.length() < 3 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.showShort(this, R.string.invalid_comment_fields);
            return;
        }
        getSharedPreferences(COMMENT_PREFS, MODE_PRIVATE).edit()
                .putString("name", name).putString("email", email).apply();

        // The post id is captured now, so the reload after success targets the post that was
        // commented on, even if playback has moved on.
        final long postId = currentTrack.contentPostId();
        binding.btnSubmitComment.setEnabled(false);
        if (submitCommentCall != null) submitCommentCall.cancel();
        submitCommentCall = repository.createComment(postId, name, email, content);
        submitCommentCall.enqueue(new Callback<CommentCreateResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CommentCreateResponse> call, Response<CommentCreateResponse> response) {
                // The button is re-enabled on every outcome, including cancellation, because it
                // was disabled just before sending.
                binding.btnSubmitComment.setEnabled(true);
                CommentCreateResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    binding.editCommentContent.setText("");
                    ToastUtils.showShort(PlayerActivity.this, R.string.comment_sent);
                    commentsLoadedForId = -1;
                    loadComments(postId, true);
                } else {
                    ToastUtils.showShort(PlayerActivity.this, R.string.comment_failed);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CommentCreateResponse> call, Throwable t) {
                binding.btnSubmitComment.setEnabled(true);
                if (!call.isCanceled()) {
                    ToastUtils.showShort(PlayerActivity.this, R.string.comment_failed);
                }
            }
        });
    }

    /**
     * Null becomes an empty string, so the length checks in submitComment never see null.
     */
    private String cleanText(CharSequence value) {
        return value == null ? "" : value.toString().trim();
    }

    /**
     * With continuous play on and more than one item, previous from the first item jumps to the
     * last, and next from the last jumps to the first. For example, with 4 items and no next item,
     * next seeks to index 0. When no move is possible it returns before prepare and play, so
     * nothing restarts.
     */
    private void navigateQueue(int direction) {
        if (mediaController == null || mediaController.getMediaItemCount() == 0) return;
        int count = mediaController.getMediaItemCount();
        if (direction < 0) {
            if (mediaController.hasPreviousMediaItem()) {
                mediaController.seekToPreviousMediaItem();
            } else if (SettingsManager.continuousPlay(this) && count > 1) {
                mediaController.seekTo(count - 1, 0L);
            } else {
                return;
            }
        } else {
            if (mediaController.hasNextMediaItem()) {
                mediaController.seekToNextMediaItem();
            } else if (SettingsManager.continuousPlay(this) && count > 1) {
                mediaController.seekTo(0, 0L);
            } else {
                return;
            }
        }
        mediaController.prepare();
        mediaController.play();
        updatePlayerUi();
    }

    /**
     * Acts on the detail track, so while a collection record applies, the collection itself is
     * favorited. A quality is stored only when the playing track itself is favorited. The favorite
     * flag being toggled was set by the last lookup in updateTrackActions.
     */
    private void toggleFavorite() {
        Track track = getDetailTrack();
        if (track == null) return;
        long id = track.getId();
        if (favorite) {
            localRepository.removeFavorite(id, () -> {
                favorite = false;
                binding.btnFavorite.setImageResource(R.drawable.ic_favorite_border);
            });
        } else {
            String quality = track == currentTrack ? currentQuality : null;
            localRepository.addFavorite(track, quality, () -> {
                favorite = true;
                binding.btnFavorite.setImageResource(R.drawable.ic_favorite);
            });
        }
    }

    /**
     * Returns the collection record only while the playing child names it as its source post.
     * Otherwise it returns the playing track.
     */
    private Track getDetailTrack() {
        if (collectionDetailTrack != null && currentTrack != null
                && currentTrack.getSourcePostId() == collectionDetailTrack.getId()) {
            return collectionDetailTrack;
        }
        return currentTrack;
    }

    private void addToPlaylist() {
        if (currentTrack == null) return;
        PlaylistDialogs.show(this, currentTrack);
    }

    /**
     * Uses the quality of the playing item. The label is refreshed 400 ms after the request.
     */
    private void downloadCurrent() {
        if (currentTrack == null) return;
        AudioFile audio = AudioUtils.findPreferred(currentTrack, currentQuality);
        requestDownload(currentTrack, audio);
        handler.postDelayed(this::updateTrackActions, 400);
    }

    /**
     * Shares the title, plus the permalink on a second line when one exists, through the system
     * share chooser.
     */
    private void shareCurrent() {
        Track track = getDetailTrack();
        if (track == null) return;
        String text = track.displayTitle();
        if (!TextUtils.isEmpty(track.getPermalink())) {
            text += "\n" + track.getPermalink();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * The chosen speed is applied to the controller and saved, so onControllerConnected restores
     * it next time.
     */
    private void chooseSpeed() {
        if (mediaController == null) return;
        float[] values = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
        String[] labels = {"0.5×", "0.75×", "1×", "1.25×", "1.5×", "2×"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.playback_speed)
                .setItems(labels, (dialog, which) -> {
                    mediaController.setPlaybackSpeed(values[which]);
                    SettingsManager.setPlaybackSpeed(this, values[which]);
                    binding.btnSpeed.setText(labels[which]);
                })
                .show();
    }

    /**
     * Cycles off → one → all → off. Any other mode value falls through to off.
     */
    private void cycleRepeat() {
        if (mediaController == null) return;
        int current = mediaController.getRepeatMode();
        int next = current == Player.REPEAT_MODE_OFF ? Player.REPEAT_MODE_ONE
                : current == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF;
        mediaController.setRepeatMode(next);
        updateRepeatUi();
        ToastUtils.showShort(this, next == Player.REPEAT_MODE_ONE ? R.string.repeat_one
                : next == Player.REPEAT_MODE_ALL ? R.string.repeat_all : R.string.repeat_off);
    }

    private void updateRepeatUi() {
        if (mediaController == null) return;
        binding.btnRepeat.setAlpha(mediaController.getRepeatMode() == Player.REPEAT_MODE_OFF ? 0.45f : 1f);
        binding.btnRepeat.setImageResource(mediaController.getRepeatMode() == Player.REPEAT_MODE_ONE
                ? R.drawable.ic_repeat_one : R.drawable.ic_repeat);
    }

    /**
     * Flips the stored setting, then applies it to the controller and the button. The toast
     * reports the new state.
     */
    private void toggleContinuous() {
        boolean wasContinuous = SettingsManager.continuousPlay(this);
        SettingsManager.setContinuousPlay(this, !wasContinuous);
        applyContinuousMode();
        updateContinuousUi();
        ToastUtils.showShort(this,
                wasContinuous ? R.string.continuous_off : R.string.continuous_on);
    }

    private void updateContinuousUi() {
        binding.btnContinuous.setAlpha(SettingsManager.continuousPlay(this) ? 1f : 0.45f);
    }

    /**
     * Skipped during a drag so the thumb isn't pulled back. The position maps onto 0..1000 and is
     * capped at 1000; for example, 90000 ms of 180000 ms gives 500. An unknown or zero duration
     * shows 00:00 and an empty bar, which also avoids dividing by zero.
     */
    private void updateProgress() {
        if (mediaController == null || userSeeking) return;
        long duration = mediaController.getDuration();
        long current = mediaController.getCurrentPosition();
        binding.txtCurrent.setText(AudioUtils.formatDuration(current));
        if (duration > 0 && duration != C.TIME_UNSET) {
            binding.txtDuration.setText(AudioUtils.formatDuration(duration));
            binding.seekBar.setProgress((int) Math.min(1000, current * 1000 / duration));
        } else {
            binding.txtDuration.setText("00:00");
            binding.seekBar.setProgress(0);
        }
    }

    /**
     * Shows DownloadStore's status for the playing track and its chosen file. With no matching
     * file, the button is disabled and the label dimmed.
     */
    private void updateDownloadState() {
        if (binding == null || currentTrack == null) return;
        AudioFile audio = AudioUtils.findPreferred(currentTrack, currentQuality);
        DownloadStore.Status status = DownloadStore.status(this, currentTrack, audio);
        if (status == DownloadStore.Status.DOWNLOADED) {
            binding.txtDownloadState.setText(R.string.downloaded);
        } else if (status == DownloadStore.Status.QUEUED) {
            binding.txtDownloadState.setText(R.string.downloading);
        } else {
            binding.txtDownloadState.setText(R.string.download);
        }
        binding.btnDownload.setEnabled(audio != null);
        binding.txtDownloadState.setAlpha(audio == null ? 0.45f : 1f);
    }

    /**
     * Whole values print without decimals. Other values are formatted with two decimals, then
     * trailing zeros and a bare trailing dot are removed: 1.5 becomes "1.50", then "1.5", and 0.75
     * stays "0.75".
     */
    private String trimSpeed(float value) {
        if (value == (long) value) {
            return String.format(Locale.getDefault(), "%d", (long) value);
        }
        return String.format(Locale.getDefault(), "%.2f", value)
                .replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * The adapter highlight is keyed by the current item's mediaId parsed as a long. A missing
     * item or a non-numeric id clears the highlight.
     */
    private void updateEmbeddedPlaybackState() {
        if (embeddedTrackAdapter == null || mediaController == null
                || mediaController.getCurrentMediaItem() == null) {
            if (embeddedTrackAdapter != null) embeddedTrackAdapter.clearPlaybackState();
            return;
        }
        long mediaId;
        try {
            mediaId = Long.parseLong(mediaController.getCurrentMediaItem().mediaId);
        } catch (Exception ignored) {
            embeddedTrackAdapter.clearPlaybackState();
            return;
        }
        embeddedTrackAdapter.setPlaybackState(mediaId, mediaController.isPlaying());
    }

    /**
     * Draws the placeholder once per request id. Clearing Glide first stops a pending load from
     * overwriting it, and resetting the cover fields makes the next bindCover load again.
     */
    private void showCoverPlaceholderOnce() {
        if (placeholderShownForRequestId == requestedTrackId) return;
        placeholderShownForRequestId = requestedTrackId;
        Glide.with(binding.imgCover).clear(binding.imgCover);
        binding.imgCover.setImageResource(R.drawable.ic_music);
        displayedCoverTrackId = Long.MIN_VALUE;
        displayedCoverHasRealImage = false;
    }

    /**
     * Skips reloading when the same post already shows a real image, which avoids flicker on every
     * updatePlayerUi. The source order is the track's cover URL, then the item's artwork URI, then
     * the built-in icon, and only the first two count as real images. Using the current drawable
     * as placeholder keeps the old image until the new one arrives.
     */
    private void bindCover(Track track, Uri artworkUri) {
        if (track == null) {
            return;
        }
        long trackId = track.contentPostId();
        if (trackId > 0 && displayedCoverTrackId == trackId && displayedCoverHasRealImage) {
            return;
        }

        String coverUrl = track.coverUrl();
        Object target = !TextUtils.isEmpty(coverUrl) ? coverUrl
                : artworkUri != null ? artworkUri : R.drawable.ic_music;
        displayedCoverTrackId = trackId;
        displayedCoverHasRealImage = !TextUtils.isEmpty(coverUrl) || artworkUri != null;
        Glide.with(binding.imgCover)
                .load(target)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .placeholder(binding.imgCover.getDrawable())
                .error(R.drawable.ic_music)
                .transform(new CenterCrop(), new RoundedCorners(dp(26)))
                .into(binding.imgCover);
    }

    /**
     * Registers the download receiver for the visible lifetime, paired with onStop. On the next
     * main-loop turn it refreshes the download state and force-reloads the comments for the
     * current post.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!downloadReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction("com.alvalix.sounds.action.DOWNLOAD_STATE_CHANGED");
            ContextCompat.registerReceiver(this, downloadCompleteReceiver, filter,
                    ContextCompat.RECEIVER_EXPORTED);
            downloadReceiverRegistered = true;
        }
        handler.post(() -> {
            updateDownloadState();
            Track track = currentTrack;
            if (track != null) {
                long postId = track.contentPostId();
                commentsLoadedForId = -1;
                loadComments(postId, true);
            }
        });
    }

    /**
     * Unregisters only what onStart registered, so stopping twice or stopping first doesn't throw.
     */
    @Override
    protected void onStop() {
        if (downloadReceiverRegistered) {
            unregisterReceiver(downloadCompleteReceiver);
            downloadReceiverRegistered = false;
        }
        super.onStop();
    }

    /**
     * Cancels every stored request and stops polling, so no callback touches the views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        if (launchCall != null) launchCall.cancel();
        if (collectionFallbackCall != null) collectionFallbackCall.cancel();
        if (detailCall != null) detailCall.cancel();
        if (commentCall != null) commentCall.cancel();
        if (submitCommentCall != null) submitCommentCall.cancel();
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * Converts dp to pixels. For example, 26 at density 2.75 gives 71.5, which rounds to 72.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
