/*
 * Shows the tracks saved in one playlist folder, reusing the local tracks layout. Taps, plays and
 * downloads go to the helpers of BasePlayerActivity. The folder name arrives as the
 * "playlist_folder" extra, and the list is reloaded from PlaylistStore on every resume.
 */
package com.alvalix.sounds.ui.playlist;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ActivityLocalTracksBinding;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.PlaylistStore;

public class PlaylistTracksActivity extends BasePlayerActivity implements TrackAdapter.Listener {

    private ActivityLocalTracksBinding binding;
    private TrackAdapter adapter;
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocalTracksBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        bindMiniPlayer(binding.getRoot());

        folder = getIntent().getStringExtra("playlist_folder");
        // A missing or blank extra falls back to a fixed default folder name, which also becomes
        // the toolbar title.
        if (folder == null || folder.trim().isEmpty()) folder = "مورد علاقه من";
        binding.toolbar.setTitle(folder);
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        adapter = new TrackAdapter(this);
        binding.recyclerTracks.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerTracks.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.replace(PlaylistStore.load(this, folder));
        // PlaylistStore.load returns its list directly, so the layout's progress bar is hidden as
        // soon as the list is set.
        binding.progressBar.setVisibility(View.GONE);
        binding.txtState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTrackClick(Track track) {
        // indexOf gives -1 if the track is not in the list; Math.max turns that into 0, so the
        // details open at the first track.
        int position = adapter.getItems().indexOf(track);
        openTrackDetails(adapter.getItems(), Math.max(position, 0));
    }

    @Override
    public void onPlayClick(Track track, int position) {
        playTracks(adapter.getItems(), position, AudioUtils.preferredQuality(this));
    }

    @Override
    public void onDownloadClick(Track track) {
        // Downloads the audio variant that AudioUtils.findPreferred picks for the user's preferred
        // quality.
        requestDownload(track, AudioUtils.findPreferred(track, AudioUtils.preferredQuality(this)));
    }
}
