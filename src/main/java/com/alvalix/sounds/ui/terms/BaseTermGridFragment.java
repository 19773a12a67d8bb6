/*
 * Shows a paged list of terms in a two-column grid and opens the selected term's category in
 * MainActivity. Each page request shows any cached copy of that page first, then sends a network
 * call for 50 items and caches the successful response. Page loads come from the first load,
 * pull-to-refresh, retry, search, and scrolling near the end. Four fields work together: loading
 * allows one request at a time, page records the last page loaded, hasNext stops paging at the
 * end, and currentCall holds the request that refresh and view teardown cancel.
 */
package com.alvalix.sounds.ui.terms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Term;
import com.alvalix.sounds.data.model.TermListResponse;
import com.alvalix.sounds.databinding.FragmentTermGridBinding;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.main.SearchableSection;
import com.alvalix.sounds.util.CacheStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared two-column grid screen for term collections.
 */
public abstract class BaseTermGridFragment extends Fragment implements SearchableSection {
    private final TrackRepository repository = new TrackRepository();
    private TermGridAdapter adapter;
    private FragmentTermGridBinding binding;
    private GridLayoutManager layoutManager;
    /**
     * The most recent request; cancelling it makes Retrofit call onFailure with isCanceled() true.
     */
    private Call<TermListResponse> currentCall;
    /**
     * Null means no filter; otherwise it holds the trimmed search text.
     */
    private String query;
    /**
     * The last page that loaded successfully; it changes only in onResponse, so a failed page can
     * be requested again.
     */
    private int page = 1;
    /**
     * True while a request is in flight; loadPage returns at once while it is set.
     */
    private boolean loading;
    private boolean hasNext = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentTermGridBinding.inflate(inflater, container, false);
        adapter = new TermGridAdapter(this::openTerm);
        layoutManager = new GridLayoutManager(requireContext(), 2);
        binding.recyclerTerms.setLayoutManager(layoutManager);
        binding.recyclerTerms.setAdapter(adapter);
        binding.swipeRefresh.setOnRefreshListener(this::refresh);
        binding.btnRetry.setOnClickListener(v -> refresh());
        binding.recyclerTerms.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls trigger paging. With 50 items, a last visible position of
                // 44 reaches the threshold (50 - 6 = 44) and requests page + 1.
                if (dy <= 0 || loading || !hasNext) return;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (lastVisible >= adapter.getItemCount() - 6) {
                    loadPage(page + 1, false);
                }
            }
        });
        loadPage(1, true);
        return binding.getRoot();
    }

    @Override
    public void submitSearch(String query) {
        // Null or whitespace-only text becomes null, so the cache key uses "all" and the request
        // has no filter.
        this.query = query == null || query.trim().isEmpty() ? null : query.trim();
        refresh();
    }

    private void refresh() {
        // The cancelled call's onFailure returns early and leaves loading unchanged, so loading is
        // reset here, or the loadPage below would return at once.
        if (currentCall != null) currentCall.cancel();
        loading = false;
        hasNext = true;
        page = 1;
        loadPage(1, true);
    }

    private void loadPage(int requestedPage, boolean clear) {
        // A null binding means the view is gone, so no request is started.
        if (loading || binding == null) return;
        loading = true;
        binding.stateContainer.setVisibility(View.GONE);
        // For a full reload the centre spinner is shown only when the swipe indicator is not
        // already showing.
        if (clear && !binding.swipeRefresh.isRefreshing()) binding.progressBar.setVisibility(View.VISIBLE);
        // For example, page 2 with query "rain" gives "categories_2_rain", and page 1 with no
        // query gives "categories_1_all".
        String cacheKey = "categories_" + requestedPage + "_" + (query == null ? "all" : query);
        TermListResponse cached = CacheStore.get(requireContext(), cacheKey, TermListResponse.class);
        // Cached items appear before the network reply. On an append, the fresh copy of the same
        // page adds nothing new because the adapter skips ids it already holds.
        if (cached != null && cached.getData() != null) {
            List<Term> data = cached.getData();
            if (clear) adapter.replace(data);
            else adapter.append(data);
        }
        currentCall = repository.categories(requestedPage, 50, query);
        currentCall.enqueue(new Callback<TermListResponse>() {
            @Override
            public void onResponse(@NonNull Call<TermListResponse> call,
                                   @NonNull Response<TermListResponse> response) {
                if (binding == null) return;
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                binding.swipeRefresh.setRefreshing(false);
                TermListResponse body = response.body();
                // On an error, any items already shown stay; the error message appears only when
                // the grid is empty.
                if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                    if (adapter.getItemCount() == 0) showState(getString(R.string.server_error));
                    return;
                }
                List<Term> data = body.getData();
                if (clear) adapter.replace(data);
                else adapter.append(data);
                // Only successful bodies are cached, so a later visit shows this page at once.
                CacheStore.put(requireContext(), cacheKey, body);
                page = requestedPage;
                // Missing pagination data is treated as the last page.
                hasNext = body.getPagination() != null && body.getPagination().hasNext();
                if (adapter.getItemCount() == 0) showState(getString(R.string.no_items));
            }

            @Override
            public void onFailure(@NonNull Call<TermListResponse> call, @NonNull Throwable t) {
                // Cancelled calls change nothing; whoever cancelled them resets loading.
                if (call.isCanceled() || binding == null) return;
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                binding.swipeRefresh.setRefreshing(false);
                if (adapter.getItemCount() == 0) showState(getString(R.string.network_error));
            }
        });
    }

    private void showState(String message) {
        binding.txtState.setText(message);
        binding.stateContainer.setVisibility(View.VISIBLE);
    }

    private void openTerm(Term term) {
        // Terms with a missing or non-positive id are ignored. The host is cast to MainActivity,
        // so any other host activity throws ClassCastException.
        if (term == null || term.getId() <= 0) return;
        ((MainActivity) requireActivity()).openCategory(String.valueOf(term.getId()), term.getName());
    }

    @Override
    public void onDestroyView() {
        // The call is cancelled before binding is cleared, so no late callback reaches the view.
        // Its onFailure leaves loading alone, so it is cleared here for the next view's first load.
        if (currentCall != null) currentCall.cancel();
        loading = false;
        binding = null;
        super.onDestroyView();
    }
}
