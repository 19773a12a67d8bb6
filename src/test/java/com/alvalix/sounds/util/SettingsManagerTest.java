/*
 * Checks two SettingsManager rules on the app from AppTestBase. Text scales set outside 0.85 to
 * 1.35 are clamped to the nearest bound, and values inside that range are kept exactly.
 * toggleTheme gives dark from light or system and light from dark, and setting a theme also sets
 * AppCompatDelegate's default night mode.
 */
package com.alvalix.sounds.util;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;

import com.alvalix.sounds.AppTestBase;

import org.junit.Test;

public class SettingsManagerTest extends AppTestBase {
    @Test
    public void textScaleIsClampedTo085Through135() {
        SettingsManager.setTextScale(app, 2f);
        assertEquals(1.35f, SettingsManager.textScale(app), 0f);
        SettingsManager.setTextScale(app, 0.5f);
        assertEquals(0.85f, SettingsManager.textScale(app), 0f);
        SettingsManager.setTextScale(app, 1.1f);
        assertEquals(1.1f, SettingsManager.textScale(app), 0f);
    }

    @Test
    public void toggleGoesDarkFromLightOrSystemAndLightFromDark() throws Exception {
        forgetEarlierActivities();
        SettingsManager.toggleTheme(app);
        assertEquals("dark", SettingsManager.theme(app));
        SettingsManager.toggleTheme(app);
        assertEquals("light", SettingsManager.theme(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The stored theme is set to system here, so the toggle that follows checks that system
        // counts as not dark and gives dark.
        SettingsManager.setTheme(app, "system");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        SettingsManager.toggleTheme(app);
        assertEquals("dark", SettingsManager.theme(app));
        // A theme name that is not recognised still sets night mode to yes, the same mode as dark.
        SettingsManager.setTheme(app, "unknown");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        SettingsManager.setTheme(app, "light");
    }
}
