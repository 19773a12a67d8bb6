/*
 * Builds the home screen: an auto-advancing carousel of featured categories, then track and
 * showcase sections stacked in one container with two ad banners between them, plus a card for
 * resuming playback. onCreateView sets up the carousel and sections, then refresh() fills each
 * section, first from the local cache and then from its own network call. A generation counter and
 * a pending-load count decide which callbacks still matter, when loading ends and which error text
 * shows. A main-thread Handler drives the carousel; it starts on resume and after a scroll
 * settles, and stops on pause, drag, tap and view destruction.
 */
package com.alvalix.sounds.ui.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.adivery.sdk.AdiveryBannerAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.model.TrackListResponse;
import com.alvalix.sounds.databinding.FragmentHomeBinding;
import com.alvalix.sounds.player.PlaybackStateStore;
import com.alvalix.sounds.repository.TrackRepository;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.CacheStore;
import com.alvalix.sounds.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    private final TrackRepository repository = new TrackRepository();
    private final List<TrackSection> trackSections = new ArrayList<>();
    private final List<ShowcaseSection> showcaseSections = new ArrayList<>();
    /**
     * Calls started by the current refresh, kept so cancelCalls can cancel them before a new
     * refresh or when the view is destroyed.
     */
    private final List<Call<TrackListResponse>> calls = new ArrayList<>();
    /**
     * Bound to the main looper so the auto-scroll runnable touches views on the UI thread.
     */
    private final Handler featuredHandler = new Handler(Looper.getMainLooper());
    private final LinearSnapHelper featuredSnapHelper = new LinearSnapHelper();
    private FragmentHomeBinding binding;
    private LinearLayoutManager featuredLayoutManager;
    private FeaturedCategoryAdapter featuredAdapter;
    /**
     * Modulus for the auto-scroll wrap-around; set from the carousel item list.
     */
    private int featuredItemCount;
    /**
     * Incremented by every refresh; callbacks carry the value they started with and are ignored
     * once it no longer matches.
     */
    private int loadGeneration;
    /**
     * Sections of the current generation still waiting for a response or failure; finishing the
     * last one ends the loading state.
     */
    private int pendingLoads;
    /**
     * Set by any response of the current generation, even an HTTP error, so an empty result can
     * tell a server error from a network error.
     */
    private boolean receivedServerResponse;

    private final Runnable featuredAutoScroll = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop; this happens once the view is gone or
            // when there is nothing to rotate to.
            if (binding == null || featuredAdapter == null || featuredItemCount < 2) return;
            // Wraps around, e.g. with 5 items and card 4 selected, (4 + 1) % 5 = 0 goes back to
            // the first card.
            int next = (featuredAdapter.getSelectedPosition() + 1) % featuredItemCount;
            binding.recyclerFeaturedCategories.smoothScrollToPosition(next);
            // Reposts itself every 3.5 s; the idle callback also calls startFeaturedAutoScroll,
            // which removes pending copies first, so only one stays queued.
            featuredHandler.postDelayed(this, 3500L);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // The fragment can outlive its view, so section refs from an earlier view are dropped
        // before building new ones; otherwise refresh would count and fill stale sections.
        trackSections.clear();
        showcaseSections.clear();
        setupFeaturedCategories();
        buildSections(inflater);
        binding.swipeRefresh.setOnRefreshListener(this::refresh);
        binding.btnRetry.setOnClickListener(v -> refresh());
        // Must come after buildSections, because refresh sets pendingLoads from the number of
        // sections built.
        refresh();
        return binding.getRoot();
    }

    /**
     * Carousel with a centered card, visible side cards and indicator dots.
     */
    private void setupFeaturedCategories() {
        // Fixed set of five cards; each slug and title is passed to openCategory when its card is
        // tapped.
        final List<FeaturedCategoryAdapter.Item> items = Arrays.asList(
                new FeaturedCategoryAdapter.Item("صدای انسان", "صدای-انسان", Color.parseColor("#0057FF"), R.drawable.featured_human, R.drawable.ic_person_sound),
                new FeaturedCategoryAdapter.Item("صدای پرندگان", "صدای-پرندگان", Color.parseColor("#FF8A00"), R.drawable.featured_bird, R.drawable.ic_bird),
                new FeaturedCategoryAdapter.Item("صدای حیوانات", "صدای-حیوانات", Color.parseColor("#7C4DFF"), R.drawable.featured_animal, R.drawable.ic_paw),
                new FeaturedCategoryAdapter.Item("صدای اشیا", "صدای-اشیا", Color.parseColor("#00A7B5"), R.drawable.featured_object, R.drawable.ic_object),
                new FeaturedCategoryAdapter.Item("صدای ماشین", "صدای-ماشین", Color.parseColor("#E53935"), R.drawable.featured_car, R.drawable.ic_car)
        );
        featuredItemCount = items.size();

        featuredLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        // Right-to-left layout places the first card at the right edge.
        ViewCompat.setLayoutDirection(binding.recyclerFeaturedCategories, ViewCompat.LAYOUT_DIRECTION_RTL);
        binding.recyclerFeaturedCategories.setLayoutManager(featuredLayoutManager);
        binding.recyclerFeaturedCategories.setItemAnimator(null);

        // A tap stops auto-scroll and marks the card selected at once instead of waiting for the
        // scroll to settle; the idle callback after the smooth scroll restarts auto-scroll.
        featuredAdapter = new FeaturedCategoryAdapter(items, (item, position) -> {
            stopFeaturedAutoScroll();
            featuredAdapter.setSelectedPosition(position);
            updateFeaturedIndicator(position);
            binding.recyclerFeaturedCategories.smoothScrollToPosition(position);
            ((MainActivity) requireActivity()).openCategory(item.slug, item.title);
        });
        binding.recyclerFeaturedCategories.setAdapter(featuredAdapter);
        // Makes flings and drags settle with one card centered; the idle handler below reads that
        // card back as the selection.
        featuredSnapHelper.attachToRecyclerView(binding.recyclerFeaturedCategories);
        createFeaturedIndicators(items.size());
        updateFeaturedIndicator(0);

        binding.recyclerFeaturedCategories.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputed on every scroll frame so scale, fade and elevation follow the finger.
                applyFeaturedTransforms(recyclerView);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A user drag pauses rotation; reaching idle selects the snapped card and resumes
                // rotation.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopFeaturedAutoScroll();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = featuredSnapHelper.findSnapView(featuredLayoutManager);
                    if (snapView != null) {
                        int position = featuredLayoutManager.getPosition(snapView);
                        if (position != RecyclerView.NO_POSITION) {
                            featuredAdapter.setSelectedPosition(position);
                            updateFeaturedIndicator(position);
                        }
                    }
                    applyFeaturedTransforms(recyclerView);
                    startFeaturedAutoScroll();
                }
            }
        });

        // Posted so the RecyclerView has been measured; before layout its width is 0.
        binding.recyclerFeaturedCategories.post(() -> {
            if (binding == null) return;
            int cardWidth = dp(158);
            // Padding that centers one 158dp card, e.g. width 1080px at density 3: card 474px,
            // padding (1080 - 474) / 2 = 303px; Math.max keeps it non-negative when the view is
            // narrower than a card.
            int sidePadding = Math.max(0, (binding.recyclerFeaturedCategories.getWidth() - cardWidth) / 2);
            binding.recyclerFeaturedCategories.setPadding(sidePadding, dp(7), sidePadding, dp(7));
            // Offsets the first card by the same padding so it starts centered.
            featuredLayoutManager.scrollToPositionWithOffset(0, sidePadding);
            featuredAdapter.setSelectedPosition(0);
            updateFeaturedIndicator(0);
            applyFeaturedTransforms(binding.recyclerFeaturedCategories);
            startFeaturedAutoScroll();
        });
    }

    /**
     * Creates one dot per card; size and color are set later by updateFeaturedIndicator.
     */
    private void createFeaturedIndicators(int count) {
        binding.featuredIndicator.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.setMarginStart(dp(4));
            params.setMarginEnd(dp(4));
            dot.setLayoutParams(params);
            binding.featuredIndicator.addView(dot);
        }
    }

    /**
     * Restyles every dot: the selected one becomes a 22dp-wide pill in the primary color, the rest
     * 7dp circles in the divider color; an out-of-range position leaves all dots inactive.
     */
    private void updateFeaturedIndicator(int selectedPosition) {
        if (binding == null) return;
        for (int i = 0; i < binding.featuredIndicator.getChildCount(); i++) {
            View dot = binding.featuredIndicator.getChildAt(i);
            boolean active = i == selectedPosition;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
            params.width = dp(active ? 22 : 7);
            params.height = dp(7);
            dot.setLayoutParams(params);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dp(7));
            drawable.setColor(active ? ContextCompat.getColor(requireContext(), R.color.primary) : ContextCompat.getColor(requireContext(), R.color.divider));
            dot.setBackground(drawable);
        }
    }

    /**
     * Scales, fades and lifts each visible card by its distance from the center, e.g. with center
     * 540px a card centered at 540 gets progress 1, scale 1.08, alpha 1 and 10dp elevation, while
     * one centered at 1040 gets progress 1 - 500/540 ≈ 0.07, scale ≈ 0.88, alpha ≈ 0.65.
     */
    private void applyFeaturedTransforms(RecyclerView recyclerView) {
        int recyclerCenter = recyclerView.getWidth() / 2;
        // Skips work before the view has a width.
        if (recyclerCenter <= 0) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The midpoint is summed and halved in integer arithmetic, so it is truncated to a
            // whole pixel before becoming a float.
            float childCenter = (child.getLeft() + child.getRight()) / 2;
            float distance = Math.abs(recyclerCenter - childCenter);
            // Clamped to 0..1, so any card one half-width or more from the center gets the floor
            // values: scale 0.86 and alpha 0.62.
            float progress = 1f - Math.min(1f, distance / Math.max(1, recyclerCenter));
            float scale = 0.86f + (0.22f * progress);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.62f + (0.38f * progress));
            ViewCompat.setTranslationZ(child, dp(10) * progress);
        }
    }

    private void startFeaturedAutoScroll() {
        // Removing first keeps at most one pending runnable when onResume and the idle callback
        // both start it.
        featuredHandler.removeCallbacks(featuredAutoScroll);
        featuredHandler.postDelayed(featuredAutoScroll, 3500L);
    }

    private void stopFeaturedAutoScroll() {
        featuredHandler.removeCallbacks(featuredAutoScroll);
    }

    /**
     * The call order here is the on-screen order, with the two banners placed between sections.
     */
    private void buildSections(LayoutInflater inflater) {
        addTrackSection(inflater, "latest", null, getString(R.string.latest_tracks), 9, HomeTrackAdapter.MODE_GRID, false);
        addHomeBanner(inflater);
        addTrackSection(inflater, "popular", null, getString(R.string.popular_tracks), 14, HomeTrackAdapter.MODE_POPULAR_TWO_ROWS, true);
        addShowcaseSection(inflater, "nature", "صدای-طبیعت", getString(R.string.nature_tracks), R.drawable.ic_nature, Color.parseColor("#15A66A"), 6);
        addShowcaseSection(inflater, "quran", "صدای-قرآن", getString(R.string.quran_tracks), R.drawable.ic_quran, Color.parseColor("#00A5B5"), 6);
        addShowcaseSection(inflater, "music", "صدای-موسیقی", getString(R.string.music_tracks), R.drawable.ic_music_white, Color.parseColor("#7B2CBF"), 6);
        addHomeBannerPlus(inflater);
        addShowcaseSection(inflater, "declamation", "صدای-دکلمه", getString(R.string.declamation_tracks), R.drawable.ic_category_declamation, Color.parseColor("#E4006D"), 6);
        addShowcaseSection(inflater, "story", "صدای-شعر-و-قصه", getString(R.string.story_tracks), R.drawable.ic_story, Color.parseColor("#F57C00"), 6);
    }

    /**
     * The key becomes part of the cache key, count is the page size requested, and popular chooses
     * both the request and the More target.
     */
    private void addTrackSection(LayoutInflater inflater, String key, String slug, String title, int count, int mode, boolean popular) {
        View section = inflater.inflate(R.layout.layout_home_section, binding.sectionContainer, false);
        TextView txtTitle = section.findViewById(R.id.txtSectionTitle);
        TextView btnMore = section.findViewById(R.id.btnMore);
        RecyclerView recyclerView = section.findViewById(R.id.recyclerSection);
        txtTitle.setText(title);

        TrackSection ref = new TrackSection();
        ref.key = key;
        ref.slug = slug;
        ref.title = title;
        ref.count = count;
        ref.mode = mode;
        ref.popular = popular;
        ref.recycler = recyclerView;
        ref.adapter = new HomeTrackAdapter(mode, new HomeTrackAdapter.Listener() {
            @Override
            public void onOpen(List<Track> tracks, int position) {
                ((MainActivity) requireActivity()).openTrack(tracks, position);
            }

            @Override
            public void onPlay(List<Track> tracks, int position) {
                ((MainActivity) requireActivity()).playTrackList(tracks, position);
            }
        });

        // The grid mode is a 3-column vertical grid sized to its content; other modes are a 2-row
        // horizontal grid that needs a fixed height.
        if (mode == HomeTrackAdapter.MODE_GRID) {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2, GridLayoutManager.HORIZONTAL, false));
            recyclerView.getLayoutParams().height = dp(395);
        }

        recyclerView.setAdapter(ref.adapter);
        // Leaves vertical scrolling to the enclosing home scroll view instead of the nested list.
        recyclerView.setNestedScrollingEnabled(false);
        // The More button opens the popular list for the popular section and the latest list for
        // any other track section.
        btnMore.setOnClickListener(v -> {
            MainActivity activity = (MainActivity) requireActivity();
            if (ref.popular) activity.openPopular(); else activity.openLatest();
        });

        binding.sectionContainer.addView(section);
        trackSections.add(ref);
    }

    private void addShowcaseSection(LayoutInflater inflater, String key, String slug, String title, int iconRes, int baseColor, int count) {
        View section = inflater.inflate(R.layout.layout_home_showcase_section, binding.sectionContainer, false);
        MaterialCardView categoryTile = section.findViewById(R.id.categoryTile);
        ImageView icon = section.findViewById(R.id.imgCategoryIcon);
        TextView txtTitle = section.findViewById(R.id.txtCategoryTitle);
        RecyclerView recyclerView = section.findViewById(R.id.recyclerShowcase);

        txtTitle.setText(title);
        icon.setImageResource(iconRes);
        icon.setColorFilter(Color.WHITE);

        // Gradient end color, e.g. 0x15A66A darkens to rgb(15, 126, 80): 21, 166 and 106 each
        // multiplied by 0.76 and truncated.
        int darker = darken(baseColor);
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{baseColor, darker}
        );
        background.setCornerRadius(dp(20));
        // The card's own fill is made transparent so it does not cover the gradient set as the
        // background.
        categoryTile.setCardBackgroundColor(Color.TRANSPARENT);
        categoryTile.setBackground(background);
        categoryTile.setOnClickListener(v -> ((MainActivity) requireActivity()).openCategory(slug, title));

        ShowcaseSection ref = new ShowcaseSection();
        ref.key = key;
        ref.slug = slug;
        ref.count = count;
        ref.adapter = new ShowcaseTrackAdapter((tracks, position) -> ((MainActivity) requireActivity()).openTrack(tracks, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        ViewCompat.setLayoutDirection(recyclerView, ViewCompat.LAYOUT_DIRECTION_RTL);
        recyclerView.setAdapter(ref.adapter);
        recyclerView.setNestedScrollingEnabled(false);

        binding.sectionContainer.addView(section);
        showcaseSections.add(ref);
    }

    /**
     * Scales each RGB channel by 0.76 with truncation; Color.rgb returns an opaque color, so any
     * alpha in the input is dropped.
     */
    private static int darken(int color) {
        return Color.rgb(
                (int) (Color.red(color) * 0.76f),
                (int) (Color.green(color) * 0.76f),
                (int) (Color.blue(color) * 0.76f)
        );
    }

    /**
     * Adds the banner in sequence with the sections, then requests its ad.
     */
    private void addHomeBanner(LayoutInflater inflater) {
        View adRoot = inflater.inflate(R.layout.view_ad_banner_home, binding.sectionContainer, false);
        AdiveryBannerAdView adView = adRoot.findViewById(R.id.adHome);
        binding.sectionContainer.addView(adRoot);
        adView.loadAd();
    }

    private void addHomeBannerPlus(LayoutInflater inflater) {
        View adRoot = inflater.inflate(R.layout.banner_homeplus, binding.sectionContainer, false);
        AdiveryBannerAdView adView = adRoot.findViewById(R.id.adHomePlus);
        binding.sectionContainer.addView(adRoot);
        adView.loadAd();
    }

    /**
     * Converts dp to pixels with rounding, e.g. 7dp at density 2.75 is 19.25, giving 19px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void refresh() {
        // Cancelling first means old calls end in onFailure with isCanceled set, so they never
        // decrement the new pendingLoads.
        cancelCalls();
        final int generation = ++loadGeneration;
        // The offline banner is shown only as a hint; requests are still sent while offline.
        binding.offlineBanner.setVisibility(NetworkUtils.isConnected(requireContext()) ? View.GONE : View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.stateContainer.setVisibility(View.GONE);
        receivedServerResponse = false;
        // One pending load per section; with the sections built in buildSections that is 2 track
        // sections + 5 showcase sections = 7.
        pendingLoads = trackSections.size() + showcaseSections.size();

        for (TrackSection section : trackSections) loadTrackSection(section, generation);
        for (ShowcaseSection section : showcaseSections) loadShowcaseSection(section, generation);
    }

    private void loadTrackSection(TrackSection section, int generation) {
        String cacheKey = "home_" + section.key;
        // Cached data is shown right away; a later successful response replaces it, and a failed
        // one leaves it in place.
        TrackListResponse cached = CacheStore.get(requireContext(), cacheKey, TrackListResponse.class);
        if (cached != null && cached.getData() != null) section.adapter.replace(AudioUtils.visibleTracks(cached.getData()));

        // Requests page 1 with as many items as the section displays.
        Call<TrackListResponse> call = section.popular ? repository.popular(1, section.count) : repository.latest(1, section.count);
        calls.add(call);
        // The adapter's replace is the consumer, so fresh results overwrite the section's whole
        // list.
        enqueue(call, generation, cacheKey, section.adapter::replace);
    }

    private void loadShowcaseSection(ShowcaseSection section, int generation) {
        String cacheKey = "home_showcase_" + section.key;
        TrackListResponse cached = CacheStore.get(requireContext(), cacheKey, TrackListResponse.class);
        if (cached != null && cached.getData() != null) section.adapter.replace(AudioUtils.visibleTracks(cached.getData()));

        Call<TrackListResponse> call = repository.category(section.slug, 1, section.count);
        calls.add(call);
        enqueue(call, generation, cacheKey, section.adapter::replace);
    }

    private void enqueue(Call<TrackListResponse> call, int generation, String cacheKey, TrackConsumer consumer) {
        call.enqueue(new Callback<TrackListResponse>() {
            @Override
            public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
                // Drops callbacks after the fragment is detached or after a newer refresh; such
                // stale responses do not change pendingLoads.
                if (!isAdded() || generation != loadGeneration) return;
                receivedServerResponse = true;
                TrackListResponse body = response.body();
                // Only a successful HTTP status with a successful body and non-null data updates
                // the list and the cache; otherwise the section keeps whatever the cache supplied.
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null) {
                    consumer.accept(AudioUtils.visibleTracks(body.getData()));
                    // The unfiltered body is cached; visibleTracks is applied again when it is
                    // read back.
                    CacheStore.put(requireContext(), cacheKey, body);
                }
                finishOne(generation);
            }

            @Override
            public void onFailure(Call<TrackListResponse> call, Throwable t) {
                // Cancelled calls are skipped so only real failures of the current generation
                // count as finished.
                if (!call.isCanceled() && isAdded() && generation == loadGeneration) finishOne(generation);
            }
        });
    }

    private void finishOne(int generation) {
        // Re-checked here because this method is the only place that decrements the counter.
        if (generation != loadGeneration) return;
        pendingLoads--;
        // Also stops when the view has been destroyed between the callback and this point.
        if (pendingLoads > 0 || binding == null) return;
        binding.progressBar.setVisibility(View.GONE);
        binding.swipeRefresh.setRefreshing(false);

        // Counts cached and fresh items together, so the error state shows only when every section
        // ended empty.
        int total = 0;
        for (TrackSection section : trackSections) total += section.adapter.getItemCount();
        for (ShowcaseSection section : showcaseSections) total += section.adapter.getItemCount();
        if (total == 0) {
            // E.g. every call failed with nothing cached gives network_error, while an empty or
            // error response from the server gives server_error.
            binding.txtState.setText(receivedServerResponse ? R.string.server_error : R.string.network_error);
            binding.stateContainer.setVisibility(View.VISIBLE);
        } else {
            binding.stateContainer.setVisibility(View.GONE);
        }
    }

    private void updateContinuePlayback() {
        if (binding == null) return;
        PlaybackStateStore.ResumeInfo resumeInfo = PlaybackStateStore.getResumeInfo(requireContext());
        // Hides the card when there is nothing to resume or less than 5 seconds have been played.
        if (resumeInfo == null || resumeInfo.track == null || resumeInfo.positionMs < 5000L) {
            binding.continueCard.setVisibility(View.GONE);
            return;
        }
        binding.continueCard.setVisibility(View.VISIBLE);
        binding.txtContinueTitle.setText(resumeInfo.track.displayTitle());
        binding.txtContinuePosition.setText(getString(R.string.continue_from, AudioUtils.formatDuration(resumeInfo.positionMs)));
        Glide.with(binding.imgContinueCover)
                .load(resumeInfo.track.coverUrl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_music)
                .error(R.drawable.ic_music)
                .centerCrop()
                .into(binding.imgContinueCover);
        // Opens the player for the current playback, not the stored track.
        binding.continueCard.setOnClickListener(v -> ((MainActivity) requireActivity()).openCurrentPlayer());
    }

    /**
     * Smoothly scrolls the home screen back to the top; does nothing while no view exists.
     */
    public void scrollToTop() {
        if (binding != null) binding.homeScroll.smoothScrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, since the stored playback position may have changed while the
        // screen was hidden.
        updateContinuePlayback();
        startFeaturedAutoScroll();
    }

    @Override
    public void onPause() {
        // Rotation stops while the fragment is paused and restarts in onResume.
        stopFeaturedAutoScroll();
        super.onPause();
    }

    private void cancelCalls() {
        for (Call<TrackListResponse> call : calls) call.cancel();
        calls.clear();
    }

    @Override
    public void onDestroyView() {
        // Cancelling calls and removing the runnable before clearing binding stops queued work
        // from running against the released view; the null binding also makes posted lambdas and
        // late callbacks return early.
        cancelCalls();
        stopFeaturedAutoScroll();
        // Detaching releases the snap helper's hold on the old RecyclerView, since the helper is
        // kept for the fragment's whole life.
        featuredSnapHelper.attachToRecyclerView(null);
        featuredAdapter = null;
        featuredLayoutManager = null;
        binding = null;
        super.onDestroyView();
    }

    /**
     * Receives a section's filtered tracks from a successful response.
     */
    private interface TrackConsumer { void accept(List<Track> tracks); }

    /**
     * Per-section settings and views for a track list; the loaders read key, count, popular and
     * adapter.
     */
    private static final class TrackSection {
        String key;
        String slug;
        String title;
        int count;
        int mode;
        boolean popular;
        RecyclerView recycler;
        HomeTrackAdapter adapter;
    }

    /**
     * Settings for a category showcase: key forms the cache key, slug selects the category request
     * and count is the page size.
     */
    private static final class ShowcaseSection {
        String key;
        String slug;
        int count;
        ShowcaseTrackAdapter adapter;
    }
}
