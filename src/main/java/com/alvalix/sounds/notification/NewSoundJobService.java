package com.alvalix.sounds.notification;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alvalix.sounds.AppConstants;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.model.TrackListResponse;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.util.AudioUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The periodic check that NotificationScheduler keeps scheduled: asks for the newest sounds and
 * posts one notification when the newest is newer than the last one seen.
 */
public class NewSoundJobService extends JobService {

    private static final String PREFS = "new_sound_check";
    private static final String KEY_LAST_SEEN_ID = "last_seen_id";
    private static final String CHANNEL_ID = "new_sounds";
    private static final int NOTIFICATION_ID = 4102;

    private Call<TrackListResponse> call;

    @Override
    public boolean onStartJob(JobParameters params) {
        call = new TrackRepository().latestFresh(5);
        call.enqueue(new Callback<TrackListResponse>() {
            @Override
            public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
                TrackListResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null) {
                    List<Track> tracks = AudioUtils.visibleTracks(body.getData());
                    if (!tracks.isEmpty()) checkNewest(tracks.get(0));
                }
                jobFinished(params, false);
            }

            @Override
            public void onFailure(Call<TrackListResponse> call, Throwable t) {
                // A cancelled call was stopped by onStopJob. A failed check waits for the next
                // period.
                if (!call.isCanceled()) jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (call != null) call.cancel();
        return false;
    }

    /**
     * Post ids grow with each new post, so a higher id is a newer sound, and removing the newest
     * sound never makes an older one count as new. The first check has nothing to compare with: it
     * only records the newest id, so turning notifications on does not announce a sound the user
     * may already know.
     */
    private void checkNewest(Track newest) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        long lastSeenId = prefs.getLong(KEY_LAST_SEEN_ID, 0L);
        if (newest.getId() <= lastSeenId) return;
        prefs.edit().putLong(KEY_LAST_SEEN_ID, newest.getId()).apply();
        if (lastSeenId > 0L) showNotification(newest);
    }

    private void showNotification(Track track) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.vip_notification_channel))
                .setDescription(getString(R.string.vip_notifications_desc))
                .build());
        // Opens the player by id, the way the app's screens open a sound's details.
        Intent intent = new Intent(this, PlayerActivity.class)
                .putExtra(AppConstants.EXTRA_TRACK_ID, track.getId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(getString(R.string.new_sound_notification))
                .setContentText(track.displayTitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, flags))
                .setAutoCancel(true)
                .build());
    }
}
