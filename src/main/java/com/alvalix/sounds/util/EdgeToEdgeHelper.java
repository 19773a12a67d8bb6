/*
 * Lets an activity draw behind the system bars by padding a root view with the bar insets added to
 * its own original padding. It also picks light or dark bar icons from the night-mode setting.
 * enable installs the insets listener; disable restores window fitting, removes the listener and
 * clears padding.
 */
package com.alvalix.sounds.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    public static void enable(Activity activity, View root) {
        apply(activity, root, true, true);
    }

    public static void disable(Activity activity, View root) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
        ViewCompat.setOnApplyWindowInsetsListener(root, null);
        // Padding is reset to zero, not to the values captured in apply.
        root.setPadding(0, 0, 0, 0);
        updateSystemBarAppearance(activity, false);
    }

    private static void apply(Activity activity, View root, boolean includeBottom, boolean forceWhiteStatusIconsOnAndroid16) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        updateSystemBarAppearance(activity, forceWhiteStatusIconsOnAndroid16);

        // Captured once, so repeated inset passes never accumulate: top padding 8 plus a 24 status
        // bar always gives 32.
        int left = root.getPaddingLeft();
        int top = root.getPaddingTop();
        int right = root.getPaddingRight();
        int bottom = root.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    left + systemBars.left,
                    top + systemBars.top,
                    right + systemBars.right,
                    bottom + (includeBottom ? systemBars.bottom : 0)
            );
            // Reapplied on every insets pass so the icon colours keep matching the current night
            // mode.
            updateSystemBarAppearance(activity, forceWhiteStatusIconsOnAndroid16);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    private static void updateSystemBarAppearance(Activity activity, boolean forceWhiteStatusIconsOnAndroid16) {
        int nightModeFlags = activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        boolean lightSystemBars = !isDarkMode;

        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // On API level 36 and above, with the flag set, status bar icons are always drawn
        // light-on-dark; navigation bar icons still follow the night mode.
        boolean forceWhiteStatusBar = forceWhiteStatusIconsOnAndroid16 && Build.VERSION.SDK_INT >= 36;
        controller.setAppearanceLightStatusBars(!forceWhiteStatusBar && lightSystemBars);
        controller.setAppearanceLightNavigationBars(lightSystemBars);
    }
}
