/*
 * onCreate reads the filter extras, sets up the toolbar and the list, attaches a scroll listener
 * and loads page 1. loadPage first shows any cached copy of the page, then requests the same page.
 * On success, the response replaces or appends rows and overwrites the cache. The fields loading,
 * currentPage, hasNext and currentCall keep at most one request in flight and track paging.
 * refresh resets them, and onDestroy cancels the request and clears binding, which every callback
 * checks before touching views.
 */
package com.alvalix.sounds.ui.tracks;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppConstants;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.model.TrackListResponse;
import com.alvalix.sounds.databinding.ActivityFilteredTracksBinding;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.CacheStore;
import com.alvalix.sounds.util.EdgeToEdgeHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of the latest, the popular or one category's tracks, chosen by the filter_type and
 * filter_value extras. Each page is cached and shown before its network request is made.
 */
public class FilteredTracksActivity extends BasePlayerActivity implements TrackAdapter.Listener {
    private ActivityFilteredTracksBinding binding;
    private TrackAdapter adapter;
    private final TrackRepository repository = new TrackRepository();
    private Call<TrackListResponse> currentCall;
    private String filterType;
    private String filterValue;
    /**
     * The last page that loaded successfully; the first load asks for page 1 directly.
     */
    private int currentPage = 1;
    /**
     * True from the start of loadPage until a non-cancelled callback runs; while true, further
     * loadPage calls return at once.
     */
    private boolean loading;
    /**
     * Starts true so the first scroll may load more, and is then set from each successful
     * response's pagination.
     */
    private boolean hasNext = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFilteredTracksBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        bindMiniPlayer(binding.getRoot());
        // A missing extra stays null, which string concatenation writes as "null" in the cache
        // key.
        filterType = getIntent().getStringExtra(AppConstants.EXTRA_FILTER_TYPE);
        filterValue = getIntent().getStringExtra(AppConstants.EXTRA_FILTER_VALUE);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setTitle(getIntent().getStringExtra(AppConstants.EXTRA_TITLE));
        }
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        adapter = new TrackAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        binding.recyclerTracks.setLayoutManager(manager);
        binding.recyclerTracks.setAdapter(adapter);
        binding.recyclerTracks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pages load only on a downward scroll, with no request in flight, while the server
                // reports more pages; the next one is requested within 4 rows of the end.
                if (dy <= 0 || loading || !hasNext) return;
                // For example, with 20 rows the next page is requested once row index 16 is
                // visible, since 16 >= 20 - 4.
                if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 4) {
                    loadPage(currentPage + 1, false);
                }
            }
        });
        binding.btnRetry.setOnClickListener(v -> refresh());
        // The first load replaces the list and shows the progress bar.
        loadPage(1, true);
    }

    private void refresh() {
        // The old call is cancelled and loading reset, otherwise loadPage would return early.
        if (currentCall != null) currentCall.cancel();
        loading = false;
        hasNext = true;
        currentPage = 1;
        loadPage(1, true);
    }

    private void loadPage(int page, boolean replace) {
        // binding is null after onDestroy, so late calls do nothing.
        if (binding == null || loading) return;
        loading = true;
        binding.stateContainer.setVisibility(View.GONE);
        // Only replacing loads show the progress bar; appended pages load without it.
        if (replace) binding.progressBar.setVisibility(View.VISIBLE);
        // For example, page 2 of the popular list gives "filtered_popular_all_2".
        String cacheKey = "filtered_" + filterType + "_" + filterValue + "_" + page;
        TrackListResponse cached = CacheStore.get(this, cacheKey, TrackListResponse.class);
        if (cached != null && cached.getData() != null) {
            List<Track> cachedTracks = AudioUtils.visibleTracks(cached.getData());
            if (replace) adapter.replace(cachedTracks); else adapter.append(cachedTracks);
        }
        // Pages hold 20 tracks each.
        currentCall = repository.byFilter(page, 20, filterType, filterValue);
        currentCall.enqueue(new Callback<TrackListResponse>() {
            @Override public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
                if (binding == null) return;
                // loading is cleared before any early return, so the next scroll or retry can
                // request again.
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                TrackListResponse body = response.body();
                if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                    // Errors appear only over an empty list, so cached rows stay visible.
                    if (adapter.getItemCount() == 0) showState(getString(R.string.server_error));
                    return;
                }
                List<Track> tracks = AudioUtils.visibleTracks(body.getData());
                // The whole response is stored under the same key, so the next visit shows it
                // before its request.
                CacheStore.put(FilteredTracksActivity.this, cacheKey, body);
                if (replace) adapter.replace(tracks); else adapter.append(tracks);
                // Advances only on success, so a failed page is requested again on the next scroll.
                currentPage = page;
                // A response without pagination is treated as the last page.
                hasNext = body.getPagination() != null && body.getPagination().hasNext();
                // A successful but empty result shows no_items instead of an error.
                if (adapter.getItemCount() == 0) showState(getString(R.string.no_items));
            }

            @Override public void onFailure(Call<TrackListResponse> call, Throwable t) {
                // A cancelled call comes from refresh or onDestroy; refresh has already reset
                // loading, and after onDestroy nothing may touch the views.
                if (call.isCanceled() || binding == null) return;
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) showState(getString(R.string.network_error));
            }
        });
    }

    private void showState(String text) {
        binding.txtState.setText(text);
        binding.stateContainer.setVisibility(View.VISIBLE);
    }

    @Override public void onTrackClick(Track track) {
        // indexOf compares with equals; a track that is not found gives -1, which is clamped to
        // the first position.
        int pos = Math.max(adapter.getItems().indexOf(track), 0);
        openTrackDetails(adapter.getItems(), pos);
    }
    /**
     * The whole visible list is handed on with the tapped position, so playback can continue
     * through the other rows.
     */
    @Override public void onPlayClick(Track track, int position) { playTracks(adapter.getItems(), position, AudioUtils.preferredQuality(this)); }
    @Override public void onDownloadClick(Track track) { requestDownload(track, AudioUtils.findPreferred(track, AudioUtils.preferredQuality(this))); }

    @Override protected void onDestroy() {
        // Cancelled before binding is cleared, so no late callback reaches the views.
        if (currentCall != null) currentCall.cancel();
        // Callbacks test binding for null, so clearing it here keeps them off the destroyed views.
        binding = null;
        super.onDestroy();
    }
}
