/*
 * Main screen: swaps four bottom-navigation sections into fragmentContainer, opens other screens
 * from a side drawer, and adjusts the top bar (logo on home, title elsewhere). selectedItem
 * records the current section and survives recreation through the saved state. changingSection
 * guards the bottom-navigation listener while the selection is changed from code, so only
 * showSection creates fragments. The public methods are entry points for the hosted fragments to
 * open tracks, lists, the player and downloads.
 */
package com.alvalix.sounds.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ActivityMainBinding;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.ui.about.AboutActivity;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.ui.categories.CategoriesFragment;
import com.alvalix.sounds.ui.home.HomeFragment;
import com.alvalix.sounds.ui.local.LocalTracksActivity;
import com.alvalix.sounds.ui.more.MoreFragment;
import com.alvalix.sounds.ui.search.SearchFragment;
import com.alvalix.sounds.ui.settings.SettingsActivity;
import com.alvalix.sounds.ui.tracks.FilteredTracksActivity;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.SettingsManager;

import java.util.List;

public class MainActivity extends BasePlayerActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String URL_REQUEST_SOUND = "https://sounds-app.example/request-sound";
    private static final String URL_OTHER_APPS = "https://cafebazaar.ir/developer/example-developer";
    private static final String STATE_SELECTED_ITEM = "selected_item";

    private ActivityMainBinding binding;
    /**
     * Id of the section on screen; it drives the back behaviour and is written to the saved state.
     */
    private int selectedItem = R.id.navHome;
    /**
     * True only while code calls setSelectedItemId, so the item-selected listener skips
     * showSection and no second fragment transaction is started.
     */
    private boolean changingSection;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.enable(this, binding.root);
        bindMiniPlayer(binding.getRoot());

        binding.btnMenu.setOnClickListener(v -> binding.drawerLayout.openDrawer(GravityCompat.START));
        binding.navigationView.setNavigationItemSelectedListener(this);

        View header = binding.navigationView.getHeaderView(0);
        // The icon is refreshed right after toggling so it matches the newly stored theme.
        header.findViewById(R.id.btnDrawerTheme).setOnClickListener(v -> {
            SettingsManager.toggleTheme(this);
            updateThemeIcon(header);
        });
        updateThemeIcon(header);

        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            // Returning true keeps the tapped item highlighted even when the listener does
            // nothing.
            if (changingSection) return true;
            showSection(item.getItemId());
            return true;
        });
        // Tapping the current tab again scrolls home to the top; for other sections it does
        // nothing.
        binding.bottomNavigation.setOnItemReselectedListener(item -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment instanceof HomeFragment) ((HomeFragment) fragment).scrollToTop();
        });

        // On first creation home is shown. After recreation the fragment manager restores the
        // fragment itself, so only the tab highlight and top bar are restored, without a new
        // transaction.
        if (savedInstanceState == null) {
            showSection(R.id.navHome);
        } else {
            selectedItem = savedInstanceState.getInt(STATE_SELECTED_ITEM, R.id.navHome);
            changingSection = true;
            binding.bottomNavigation.setSelectedItemId(selectedItem);
            changingSection = false;
            updateTopBar(selectedItem);
        }
        setupBackPressed();
    }

    /**
     * Any unknown id falls back to home, and itemId is rewritten so the selection and top bar
     * match the fragment actually shown.
     */
    private void showSection(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navCategories) fragment = new CategoriesFragment();
        else if (itemId == R.id.navSearch) fragment = new SearchFragment();
        else if (itemId == R.id.navLibrary) fragment = new MoreFragment();
        else { fragment = new HomeFragment(); itemId = R.id.navHome; }
        selectedItem = itemId;
        // The selection is set only when it differs, and it is wrapped in the flag so the listener
        // does not call showSection again.
        if (binding.bottomNavigation.getSelectedItemId() != itemId) {
            changingSection = true;
            binding.bottomNavigation.setSelectedItemId(itemId);
            changingSection = false;
        }
        // A fresh fragment replaces the current one with no back stack entry, so Back is handled
        // by the callback below, not by popping fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        updateTopBar(itemId);
    }

    private void updateTopBar(int itemId) {
        boolean home = itemId == R.id.navHome;
        binding.imgHomeLogo.setVisibility(home ? View.VISIBLE : View.GONE);
        binding.txtPageTitle.setVisibility(home ? View.GONE : View.VISIBLE);
        if (home) {
            // Picks the logo variant by night mode: the light logo on a dark theme, the dark logo
            // otherwise.
            boolean dark = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
            binding.imgHomeLogo.setImageResource(dark ? R.drawable.logo_light : R.drawable.logo_dark);
        } else if (itemId == R.id.navCategories) binding.txtPageTitle.setText(R.string.categories);
        else if (itemId == R.id.navSearch) binding.txtPageTitle.setText(R.string.search);
        else if (itemId == R.id.navLibrary) binding.txtPageTitle.setText(R.string.library);
    }

    private void updateThemeIcon(View header) {
        ImageButton button = header.findViewById(R.id.btnDrawerTheme);
        // Shows the sun while the stored theme is "dark" and the moon otherwise.
        button.setImageResource("dark".equals(SettingsManager.theme(this)) ? R.drawable.ic_sun : R.drawable.ic_moon);
    }

    @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer closes for every item; ids not listed are ignored but still reported as
        // handled.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        if (id == R.id.navDownloads) openLocal("downloads");
        else if (id == R.id.navSettings) startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.id.navRequestSound) openUrl(URL_REQUEST_SOUND);
        else if (id == R.id.navOtherApps) openUrl(URL_OTHER_APPS);
        else if (id == R.id.navRate) rateInMarket();
        else if (id == R.id.navAbout) startActivity(new Intent(this, AboutActivity.class));
        else if (id == R.id.navShareApp) shareApp();
        return true;
    }

    private void openLocal(String mode) {
        Intent i = new Intent(this, LocalTracksActivity.class);
        i.putExtra("mode", mode);
        startActivity(i);
    }

    /**
     * Any failure to start the browser, such as no app able to handle the link, is swallowed, so
     * the tap just does nothing.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
    }

    public void openCurrentPlayer() { startActivity(new Intent(this, PlayerActivity.class)); }
    public void openTrack(Track track) { if (track != null) openTrackDetails(track); }
    public void openTrack(List<Track> tracks, int position) { openTrackDetails(tracks, position); }
    public void playTrackList(List<Track> tracks, int position) { playTracks(tracks, position, AudioUtils.preferredQuality(this)); }
    public void downloadTrack(Track track) { requestDownload(track, AudioUtils.findPreferred(track, AudioUtils.preferredQuality(this))); }
    /**
     * FilteredTracksActivity reads filter_type, filter_value and page_title; the latest and
     * popular lists below pass "all" as the value.
     */
    public void openCategory(String slug, String title) {
        Intent intent = new Intent(this, FilteredTracksActivity.class);
        intent.putExtra("filter_type", "category");
        intent.putExtra("filter_value", slug);
        intent.putExtra("page_title", title);
        startActivity(intent);
    }

    public void openLatest() {
        Intent i = new Intent(this, FilteredTracksActivity.class);
        i.putExtra("filter_type", "latest");
        i.putExtra("filter_value", "all");
        i.putExtra("page_title", getString(R.string.latest_tracks));
        startActivity(i);
    }
    public void openPopular() {
        Intent i = new Intent(this, FilteredTracksActivity.class);
        i.putExtra("filter_type", "popular");
        i.putExtra("filter_value", "all");
        i.putExtra("page_title", getString(R.string.popular_tracks));
        startActivity(i);
    }

    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before calling super so the value goes into the same bundle the system saves.
        outState.putInt(STATE_SELECTED_ITEM, selectedItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * First tries the Bazaar app's details page via ACTION_EDIT bound to its package; if that
     * fails to start, it falls back to the web page, and a second failure is ignored.
     */
    private void rateInMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + getPackageName()))); } catch (Exception ignored) {}
        }
    }

    /**
     * Back first closes an open drawer, then returns to home from any other section, and only on
     * home leaves through default handling.
     */
    private void setupBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                if (binding != null && binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                if (selectedItem != R.id.navHome) {
                    showSection(R.id.navHome);
                    return;
                }
                // The callback is disabled around the nested onBackPressed so the dispatcher skips
                // it and runs the default action, then is re-enabled in case the activity stays.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }
}
