package com.alvalix.sounds.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSession;

import com.alvalix.sounds.R;
import com.google.common.collect.ImmutableList;

/**
 * Media3's default playback notification plus a close action. Close starts PlaybackService with
 * ACTION_STOP_PLAYBACK, which its onStartCommand handles by stopping and clearing the saved state.
 */
public class CloseableMediaNotificationProvider extends DefaultMediaNotificationProvider {

    private final Context context;

    public CloseableMediaNotificationProvider(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected int[] addNotificationActions(MediaSession mediaSession, ImmutableList<CommandButton> mediaButtons,
                                           NotificationCompat.Builder builder,
                                           MediaNotification.ActionFactory actionFactory) {
        // Added after the media buttons, so the compact view indices from super stay valid.
        int[] compactViewIndices = super.addNotificationActions(mediaSession, mediaButtons, builder, actionFactory);
        Intent intent = new Intent(context, PlaybackService.class)
                .setAction(PlaybackService.ACTION_STOP_PLAYBACK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.addAction(R.drawable.ic_close, context.getString(R.string.close),
                PendingIntent.getService(context, 0, intent, flags));
        return compactViewIndices;
    }
}
