/*
 * Searches tracks as the user types and pages further results in on scroll. Text changes are
 * debounced through a main-thread Handler into searchRunnable, which resets the paging state and
 * asks loadPage for page 1; the scroll listener asks for later pages. loadPage first shows any
 * cached copy of the requested page, then fetches that page from TrackRepository, shows the result
 * and stores it in CacheStore. The fields loading, hasNext, currentPage and searchCall are shared
 * by these paths, and only the latest call is tracked.
 */
package com.alvalix.sounds.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.model.TrackListResponse;
import com.alvalix.sounds.databinding.FragmentSearchBinding;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.CacheStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements TrackAdapter.Listener {

    private FragmentSearchBinding binding;
    private TrackAdapter adapter;
    private final TrackRepository repository = new TrackRepository();
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Call<TrackListResponse> searchCall;
    private String currentQuery = "";
    private int currentPage = 1;
    /**
     * True while a request is pending; it blocks scroll loads and any second loadPage.
     */
    private boolean loading;
    /**
     * Taken from the last response's pagination; false stops further scroll loading.
     */
    private boolean hasNext;

    private final Runnable searchRunnable = () -> {
        if (binding == null) return;
        String query = binding.editSearch.getText() == null ? "" : binding.editSearch.getText().toString().trim();
        // A trimmed query shorter than two characters, empty included, clears the results and
        // shows a hint instead of searching.
        if (query.length() < 2) {
            // A request still in flight would refill the cleared list.
            if (searchCall != null) searchCall.cancel();
            currentQuery = "";
            adapter.clear();
            binding.progressBar.setVisibility(View.GONE);
            binding.txtState.setText(R.string.search_min_chars);
            binding.txtState.setVisibility(View.VISIBLE);
            return;
        }
        if (searchCall != null) searchCall.cancel();
        // A cancelled call's onFailure returns before resetting loading, so it is cleared here;
        // otherwise loadPage would refuse the new query.
        loading = false;
        currentQuery = query;
        currentPage = 1;
        hasNext = true;
        loadPage(1, true);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        adapter = new TrackAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        binding.recyclerTracks.setLayoutManager(manager);
        binding.recyclerTracks.setAdapter(adapter);
        binding.recyclerTracks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || loading || !hasNext) return;
                // Prefetches when the last visible row is within four of the end: with 20 items,
                // showing index 16 loads page currentPage + 1.
                if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 4) {
                    loadPage(currentPage + 1, false);
                }
            }
        });
        binding.editSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchHandler.removeCallbacks(searchRunnable);
                // Every text change restarts a 450 ms timer, so a search runs only after typing
                // pauses that long.
                searchHandler.postDelayed(searchRunnable, 450);
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        return binding.getRoot();
    }

    private void loadPage(int page, boolean replace) {
        if (binding == null || loading || currentQuery.length() < 2) return;
        loading = true;
        binding.txtState.setVisibility(View.GONE);
        if (replace) binding.progressBar.setVisibility(View.VISIBLE);
        // The key joins the query and the page number, so each page of each query is cached on its
        // own.
        String cacheKey = "search_" + currentQuery + "_" + page;
        TrackListResponse cached = CacheStore.get(requireContext(), cacheKey, TrackListResponse.class);
        if (cached != null && cached.getData() != null) {
            List<Track> cachedTracks = AudioUtils.visibleTracks(cached.getData());
            // Cached tracks are shown before the network answers, so the list fills without
            // waiting.
            if (replace) adapter.replace(cachedTracks); else adapter.append(cachedTracks);
        }
        // Starting a request cancels the one still tracked, and that call's onFailure then ignores
        // it.
        if (searchCall != null) searchCall.cancel();
        searchCall = repository.search(page, 20, currentQuery);
        searchCall.enqueue(new Callback<TrackListResponse>() {
            @Override public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
                if (binding == null) return;
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                TrackListResponse body = response.body();
                if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                    showState(getString(R.string.server_error));
                    return;
                }
                List<Track> tracks = AudioUtils.visibleTracks(body.getData());
                CacheStore.put(requireContext(), cacheKey, body);
                if (replace) adapter.replace(tracks); else adapter.append(tracks);
                currentPage = page;
                // A missing pagination block is treated as the last page.
                hasNext = body.getPagination() != null && body.getPagination().hasNext();
                if (adapter.getItemCount() == 0) showState(getString(R.string.no_items));
            }

            @Override public void onFailure(Call<TrackListResponse> call, Throwable t) {
                // A cancelled call leaves the UI untouched, because a newer request owns it.
                if (call.isCanceled() || binding == null) return;
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                // If results are already on screen, a failed next-page load stays silent; loading
                // is reset so that scrolling can try again.
                if (adapter.getItemCount() == 0) showState(getString(R.string.network_error));
            }
        });
    }

    private void showState(String text) {
        if (binding == null) return;
        binding.txtState.setText(text);
        binding.txtState.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes the host is MainActivity; a track not found gives -1, which is clamped to 0.
     */
    @Override public void onTrackClick(Track track) {
        int pos = adapter.getItems().indexOf(track);
        ((MainActivity) requireActivity()).openTrack(adapter.getItems(), Math.max(pos, 0));
    }
    @Override public void onPlayClick(Track track, int position) {
        ((MainActivity) requireActivity()).playTrackList(adapter.getItems(), position);
    }
    @Override public void onDownloadClick(Track track) {
        ((MainActivity) requireActivity()).downloadTrack(track);
    }

    @Override public void onDestroyView() {
        // Stops a pending debounced search and the network call, so neither runs against the view
        // once binding is cleared.
        searchHandler.removeCallbacks(searchRunnable);
        if (searchCall != null) searchCall.cancel();
        binding = null;
        super.onDestroyView();
    }
}
