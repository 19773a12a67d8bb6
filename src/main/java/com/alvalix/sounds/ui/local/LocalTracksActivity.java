/*
 * Lists one local collection chosen by the "mode" intent extra: history, downloads, playlist, or
 * favorites for anything else. Each load goes through LocalRepository with a callback that fills
 * the shared TrackAdapter and toggles the progress and empty-state views. Loading runs from
 * onCreate and again on every onResume, so the list reflects changes made on other screens. Only
 * history mode gets a menu, with a clear action that reloads afterwards.
 */
package com.alvalix.sounds.ui.local;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.local.LocalRepository;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ActivityLocalTracksBinding;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.ToastUtils;

import java.util.List;

public class LocalTracksActivity extends BasePlayerActivity implements TrackAdapter.Listener {
    private ActivityLocalTracksBinding binding;
    private LocalRepository localRepository;
    private TrackAdapter adapter;
    /**
     * May be null when the extra is missing; every mode check compares a literal against it, so
     * null falls through to favorites without error.
     */
    private String mode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocalTracksBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        bindMiniPlayer(binding.getRoot());
        mode = getIntent().getStringExtra("mode");
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setTitle(titleForMode());
        }
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        localRepository = new LocalRepository(this);
        adapter = new TrackAdapter(this);
        binding.recyclerTracks.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerTracks.setAdapter(adapter);
        loadData();
    }

    private int titleForMode() {
        if ("history".equals(mode)) return R.string.history;
        if ("downloads".equals(mode)) return R.string.downloads;
        if ("playlist".equals(mode)) return R.string.my_playlist;
        return R.string.favorites;
    }

    /**
     * Each time the screen returns to the foreground the list is reloaded; binding is set in
     * onCreate, which always runs before the first onResume.
     */
    @Override protected void onResume() { super.onResume(); if (binding != null) loadData(); }

    private void loadData() {
        // The progress bar shows and the empty-state text is hidden until the repository answers,
        // so a stale "empty" message never sits under the spinner.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.txtState.setVisibility(View.GONE);
        // The empty state is decided after replace, so a null or empty result both show txtState;
        // the callback touches views directly.
        LocalRepository.Result<List<Track>> result = items -> {
            binding.progressBar.setVisibility(View.GONE);
            adapter.replace(items);
            binding.txtState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        };
        if ("history".equals(mode)) localRepository.loadHistory(result);
        else if ("downloads".equals(mode)) localRepository.loadDownloads(result);
        else if ("playlist".equals(mode)) localRepository.loadPlaylist(result);
        else localRepository.loadFavorites(result);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Only history inflates a menu; returning true in other modes just yields an empty options
        // menu.
        if ("history".equals(mode)) getMenuInflater().inflate(R.menu.menu_local, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { getOnBackPressedDispatcher().onBackPressed(); return true; }
        if (id == R.id.actionClear) {
            // After clearing, the list is reloaded so it drops to the empty state rather than
            // showing removed entries.
            localRepository.clearHistory(() -> {
                ToastUtils.showShort(this, R.string.history_cleared);
                loadData();
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onTrackClick(Track track) {
        // indexOf relies on Track equality; if the track is not found, -1 is clamped to 0 so the
        // list starts from the first item.
        int pos = Math.max(adapter.getItems().indexOf(track), 0);
        // Downloaded tracks start playing at once at the preferred quality, while other modes open
        // the detail screen with the whole list for paging.
        if ("downloads".equals(mode)) playTracks(adapter.getItems(), pos, AudioUtils.preferredQuality(this));
        else openTrackDetails(adapter.getItems(), pos);
    }
    @Override public void onPlayClick(Track track, int position) { playTracks(adapter.getItems(), position, AudioUtils.preferredQuality(this)); }
    /**
     * The download variant is picked by AudioUtils.findPreferred from the track and the user's
     * preferred quality.
     */
    @Override public void onDownloadClick(Track track) { requestDownload(track, AudioUtils.findPreferred(track, AudioUtils.preferredQuality(this))); }
}
