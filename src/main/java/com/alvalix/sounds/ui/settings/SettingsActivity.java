/*
 * Lets the user change theme, text scale, keep-screen-on, continuous play and notifications, shows
 * the app version, and clears cached data. Every control is first set from SettingsManager in
 * bindValues, and only then does bindListeners attach the listeners that write changes back. The
 * bindingValues flag is shared state: while it is true, the checked-change listeners return early,
 * so setting a control from code does not look like a user edit. The notification switch can start
 * a runtime permission request, and its result may turn the switch back off.
 */
package com.alvalix.sounds.ui.settings;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.databinding.ActivitySettingsBinding;
import com.alvalix.sounds.notification.NotificationScheduler;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.util.CacheStore;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.SettingsManager;
import com.alvalix.sounds.util.ToastUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsActivity extends BasePlayerActivity {

    private ActivitySettingsBinding binding;
    private boolean bindingValues;

    /**
     * The launcher is created in a field initializer because registerForActivityResult must be
     * called before the activity is started.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (!granted) {
                    // The flag stops the switch listener from reacting to this uncheck from code;
                    // the setting is written directly on the next line instead.
                    bindingValues = true;
                    binding.switchNotifications.setChecked(false);
                    bindingValues = false;
                    SettingsManager.setNotificationsEnabled(this, false);
                }
                // Runs whether or not the permission was granted, so the schedule matches the
                // stored setting either way.
                NotificationScheduler.sync(this);
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        // Values are bound before listeners are attached, so filling the controls cannot write the
        // same settings back.
        bindValues();
        bindListeners();
    }

    private void bindValues() {
        bindingValues = true;
        String theme = SettingsManager.theme(this);
        if ("light".equals(theme)) {
            binding.radioThemeLight.setChecked(true);
        } else if ("system".equals(theme)) {
            binding.radioThemeSystem.setChecked(true);
        } else {
            binding.radioThemeDark.setChecked(true);
        }

        // Seek bar steps of 0.05 starting at a text scale of 0.85
        int progress = Math.round((SettingsManager.textScale(this) - 0.85F) / 0.05F);
        // The result is clamped to 0..10, which covers scales 0.85 to 1.35; for example, a stored
        // scale of 1.0 gives (0.15 / 0.05) = 3.
        binding.seekTextSize.setProgress(Math.max(0, Math.min(10, progress)));
        updateTextSizeLabel(binding.seekTextSize.getProgress());
        binding.switchKeepScreen.setChecked(SettingsManager.keepScreenOn(this));
        binding.switchContinuous.setChecked(SettingsManager.continuousPlay(this));
        binding.switchNotifications.setChecked(SettingsManager.notificationsEnabled(this));
        binding.txtAppVersion.setText(getString(R.string.app_version_format, getAppVersionName()));
        bindingValues = false;
    }

    private void bindListeners() {
        binding.themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (bindingValues) return;
            // Maps the checked button back to the stored string; any id other than light or system
            // is saved as "dark", the same default bindValues uses.
            String theme = checkedId == binding.radioThemeLight.getId()
                    ? "light"
                    : checkedId == binding.radioThemeSystem.getId()
                    ? "system"
                    : "dark";
            SettingsManager.setTheme(this, theme);
        });

        binding.seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb during a drag; the scale is saved once, when
                // the touch ends.
                updateTextSizeLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SettingsManager.setTextScale(SettingsActivity.this,
                        seekBar.getProgress() * 0.05F + 0.85F);
                ToastUtils.showShort(SettingsActivity.this, R.string.restart_for_text_size);
            }
        });

        binding.switchKeepScreen.setOnCheckedChangeListener((button, checked) -> {
            if (bindingValues) return;
            SettingsManager.setKeepScreenOn(this, checked);
        });

        binding.switchContinuous.setOnCheckedChangeListener((button, checked) -> {
            if (bindingValues) return;
            SettingsManager.setContinuousPlay(this, checked);
            // Called after the new value is saved, so it sees the updated setting.
            applyContinuousMode();
        });

        binding.switchNotifications.setOnCheckedChangeListener((button, checked) -> {
            if (bindingValues) return;
            // The choice is saved before the permission check; a denial is reverted in the
            // launcher callback.
            SettingsManager.setNotificationsEnabled(this, checked);
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on older
            // versions, or when it is already granted, the schedule is synced at once.
            if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                NotificationScheduler.sync(this);
            }
        });

        binding.btnClearCache.setOnClickListener(v -> clearCache());
    }


    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Falls back to "-" when the package has no version name or cannot be found.
            return packageInfo.versionName == null ? "-" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "-";
        }
    }

    private void updateTextSizeLabel(int progress) {
        // Uses the same mapping as the saved value: progress 3 gives 1.0, shown as "100%";
        // progress 10 gives 1.35, shown as "135%".
        float scale = progress * 0.05F + 0.85F;
        int percent = Math.round(scale * 100);
        binding.txtTextSize.setText(String.format(Locale.getDefault(), "%d%%", percent));
    }

    private void clearCache() {
        // The button stays disabled until the background work posts back, so repeated taps cannot
        // start overlapping clears.
        binding.btnClearCache.setEnabled(false);
        // Glide clears its memory cache on the main thread and its disk cache on a background
        // thread, so the two calls run in different places.
        Glide.get(this).clearMemory();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            CacheStore.clear(this);
            RetrofitClient.clearHttpCache();
            try {
                Glide.get(this).clearDiskCache();
            } catch (Exception ignored) {
            }
            // View changes must happen on the main thread, so the button and toast are updated by
            // posting back.
            runOnUiThread(() -> {
                binding.btnClearCache.setEnabled(true);
                ToastUtils.showShort(this, R.string.cache_cleared);
            });
        });
        // The clear still runs; the thread then ends instead of idling.
        executor.shutdown();
    }
}
