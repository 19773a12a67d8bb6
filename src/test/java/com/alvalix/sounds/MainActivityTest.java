/*
 * Drives MainActivity under Robolectric to check section navigation, the intents its links start,
 * and the theme toggle. The first test walks the bottom bar through three sections and checks the
 * fragment and title each time. It then checks the order of back presses: a non-home section
 * returns to Home, an open drawer closes first, and back on Home finishes the activity. The second
 * test taps each link and reads the started intents from the shadow's queue in tap order. The
 * third toggles the theme twice and checks the stored setting, the global night mode and the
 * button icon.
 */
package com.alvalix.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alvalix.sounds.ui.about.AboutActivity;
import com.alvalix.sounds.ui.categories.CategoriesFragment;
import com.alvalix.sounds.ui.home.HomeFragment;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.more.MoreFragment;
import com.alvalix.sounds.ui.search.SearchFragment;
import com.alvalix.sounds.ui.settings.SettingsActivity;
import com.alvalix.sounds.util.SettingsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {
    /**
     * Runs every task queued on the main looper, so fragment commits and view updates posted by a
     * click are done before the next assertion reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment in the container, or null if none is there; a null makes the later
     * getClass() call throw instead of failing an assertion.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void opensOnHomeSwitchesSectionsAndBackReturnsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView title = activity.findViewById(R.id.txtPageTitle);
        // Home shows the logo and hides the text title; the other sections do the opposite.
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgHomeLogo).getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        // Parallel arrays where index i pairs a bottom item with the fragment and title it must
        // bring up; for example, i = 1 clicks navSearch and expects SearchFragment titled with
        // R.string.search.
        int[] items = {R.id.navCategories, R.id.navSearch, R.id.navLibrary};
        Class<?>[] fragments = {CategoriesFragment.class, SearchFragment.class, MoreFragment.class};
        int[] titles = {R.string.categories, R.string.search, R.string.library};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // Switching sections is a fragment transaction, so the looper must run before the
            // container is read.
            idle();
            assertEquals(fragments[i], shown(activity).getClass());
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }

        // The loop ends on Library, so this back press tests the non-home case: it returns to Home
        // and moves the bottom selection with it, rather than finishing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(R.id.navHome, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getSelectedItemId());
        assertEquals(View.GONE, title.getVisibility());

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.btnMenu).performClick();
        // Robolectric draws no frames, so the drawer's slide is stepped here as drawing would.
        waitUntil("drawer open", () -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // With the drawer open, back only closes it; the next check shows the section is still
        // Home.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitUntil("drawer closed", () -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.START); });
        assertTrue(shown(activity) instanceof HomeFragment);
        // Only with the drawer closed and Home shown does back finish the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerAndLibraryLinksStartTheirIntents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow queues started activities, and getNextStartedActivity removes the oldest.
        // Each tap below must therefore be followed by exactly one read, or later taps get checked
        // against the wrong intent.
        ShadowActivity shadow = shadowOf(activity);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();

        // With flags 0, performIdentifierAction runs the item's selection handling just as a tap
        // on the menu entry would.
        drawer.performIdentifierAction(R.id.navSettings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.navAbout, 0);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.navShareApp, 0);
        assertShare(shadow.getNextStartedActivity());
        drawer.performIdentifierAction(R.id.navRate, 0);
        // The rate intent is checked on both its data string and its target package, since the
        // link is aimed at one store app.
        Intent rate = shadow.getNextStartedActivity();
        assertEquals("bazaar://details?id=com.alvalix.sounds", rate.getDataString());
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        drawer.performIdentifierAction(R.id.navOtherApps, 0);
        assertView("https://cafebazaar.ir/developer/example-developer", shadow.getNextStartedActivity());
        drawer.performIdentifierAction(R.id.navRequestSound, 0);
        assertView("https://sounds-app.example/request-sound", shadow.getNextStartedActivity());

        // The library buttons only exist once MoreFragment is shown, so the click and idle come
        // before looking them up.
        activity.findViewById(R.id.navLibrary).performClick();
        idle();
        activity.findViewById(R.id.btnShareApp).performClick();
        assertShare(shadow.getNextStartedActivity());
        activity.findViewById(R.id.btnAdvertising).performClick();
        assertView("https://sounds-app.example/advertising-order", shadow.getNextStartedActivity());
        activity.findViewById(R.id.btnContact).performClick();
        // Contact starts a chooser wrapping the SENDTO intent, so the mail intent is read from
        // EXTRA_INTENT.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@sounds-app.example?subject="));
        // The subject is URL-encoded in the data string, so it is decoded before its ending is
        // checked.
        assertTrue(Uri.decode(mail.getDataString()).endsWith(" 1.5"));
    }

    @Test
    public void drawerThemeButtonTogglesDarkAndLight() throws Exception {
        forgetEarlierActivities();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first toggle moves to dark, and the button then shows the sun icon; the second
        // toggle returns to light and the moon icon.
        assertEquals(R.drawable.ic_sun, toggleTheme(controller));
        assertEquals("dark", SettingsManager.theme(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(R.drawable.ic_moon, toggleTheme(controller));
        assertEquals("light", SettingsManager.theme(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /** Taps the drawer's theme button; returns the icon the screen, recreated in the new mode, shows. */
    private static int toggleTheme(ActivityController<MainActivity> controller) {
        // The header view comes from NavigationView, not from the activity's layout, so the button
        // is found through getHeaderView(0).
        View header = ((NavigationView) controller.get().findViewById(R.id.navigationView)).getHeaderView(0);
        header.findViewById(R.id.btnDrawerTheme).performClick();
        idle();
        // Looked up again after idling, so the icon is read from the header as it stands after the
        // mode change rather than through the earlier reference.
        header = ((NavigationView) controller.get().findViewById(R.id.navigationView)).getHeaderView(0);
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageButton) header.findViewById(R.id.btnDrawerTheme)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sharing goes through a chooser; the SEND intent is nested in EXTRA_INTENT, and its text must
     * carry the package name.
     */
    private static void assertShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.alvalix.sounds"));
    }

    /**
     * The action and the exact data string must both match.
     */
    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
