package com.alvalix.sounds;

import android.app.Application;

import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.notification.NotificationScheduler;
import com.alvalix.sounds.util.SettingsManager;

/**
 * Gives the API client its context, applies the saved theme and re-syncs the new-sound check
 * before any screen starts.
 */
public class AlvaLixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RetrofitClient.init(this);
        SettingsManager.applyTheme(this);
        // The check is not persisted across reboots, so each start schedules it again if enabled.
        NotificationScheduler.sync(this);
    }
}
