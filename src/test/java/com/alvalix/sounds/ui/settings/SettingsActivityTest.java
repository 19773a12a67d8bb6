/*
 * Checks that SettingsActivity stores each choice through SettingsManager and applies it.
 * Keep-screen-on goes to windows, text scale to the next activity, continuous play to the running
 * player service, and the theme to night mode. Clear cache must empty both the app's own cache and
 * OkHttp's HTTP cache. The service field and the app come from AppTestBase.
 */
package com.alvalix.sounds.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.media3.exoplayer.ExoPlayer;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.about.AboutActivity;
import com.alvalix.sounds.util.CacheStore;
import com.alvalix.sounds.util.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Cache;

public class SettingsActivityTest extends AppTestBase {
    /**
     * Reads the keep-screen-on flag from the window's layout attributes.
     */
    private static boolean keepsScreenOn(android.app.Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void choicesAreStoredAndApplied() throws Exception {
        forgetEarlierActivities();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        SettingsActivity activity = controller.get();
        assertEquals(activity.getString(R.string.app_version_format, "1.5"),
                ((TextView) activity.findViewById(R.id.txtAppVersion)).getText().toString());
        // Keep-screen-on starts enabled and text size starts at 100%.
        assertTrue(keepsScreenOn(activity));
        TextView label = activity.findViewById(R.id.txtTextSize);
        assertEquals("100%", label.getText().toString());

        SeekBar seek = activity.findViewById(R.id.seekTextSize);
        // The label, stored scale and restart toast are checked after the stop-tracking callback,
        // which the test calls by hand. Progress 10 is expected to give 135%, a scale of 1.35.
        seek.setProgress(10);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("135%", label.getText().toString());
        assertEquals(1.35f, SettingsManager.textScale(app), 0.001f);
        assertEquals(activity.getString(R.string.restart_for_text_size), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.switchKeepScreen).performClick();
        // Started services are cleared so that the next one taken is the intent sent by the
        // continuous switch.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.switchContinuous).performClick();
        assertFalse(SettingsManager.continuousPlay(app));
        // The switch reaches the running player, as the player's own button does.
        ExoPlayer player = (ExoPlayer) service.get().onGetSession(null).getPlayer();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(player.getPauseAtEndOfMediaItems());
        // Switching back on, with a new start id, clears the pause-at-end flag again.
        activity.findViewById(R.id.switchContinuous).performClick();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(player.getPauseAtEndOfMediaItems());
        // An activity started after the changes has no keep-screen-on flag and already uses font
        // scale 1.35.
        AboutActivity next = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(keepsScreenOn(next));
        assertEquals(1.35f, next.getResources().getConfiguration().fontScale, 0.001f);

        activity.findViewById(R.id.radioThemeSystem).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        activity.findViewById(R.id.radioThemeDark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Idling lets the night-mode change recreate the activity; the controller's new instance
        // must still show dark selected and continuous play on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) controller.get().findViewById(R.id.radioThemeDark)).isChecked());
        assertTrue(((CompoundButton) controller.get().findViewById(R.id.switchContinuous)).isChecked());
        // Back to light, which also leaves the next test's night mode as it found it.
        controller.get().findViewById(R.id.radioThemeLight).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearCacheEmptiesResponseAndHttpCaches() throws Exception {
        // A real request fills OkHttp's cache, and a stored home_latest entry stands in the app's
        // own cache.
        new TrackRepository().latest(1, 3).execute();
        CacheStore.put(app, "home_latest", "cached");
        Cache http = RetrofitClient.getHttpClient().cache();
        assertTrue(http.size() > 0);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        activity.findViewById(R.id.btnClearCache).performClick();
        String cleared = activity.getString(R.string.cache_cleared);
        // Clearing finishes asynchronously; the toast marks the end, after which both caches are
        // empty and the button is enabled again.
        waitUntil("cleared", () -> cleared.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CacheStore.get(app, "home_latest", String.class));
        assertEquals(0, http.size());
        assertTrue(activity.findViewById(R.id.btnClearCache).isEnabled());
    }
}
