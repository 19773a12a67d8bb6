package com.alvalix.sounds;

import android.app.Application;

import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.util.SettingsManager;

/**
 * Gives the API client its context and applies the saved theme before any screen starts.
 */
public class AlvaLixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RetrofitClient.init(this);
        SettingsManager.applyTheme(this);
    }
}
