/*
 * Shows track cards for the home screen in one of two fixed layouts, chosen once by the mode given
 * to the constructor. Card and cover sizes are set when each holder is created. Binding only fills
 * in the title and the rounded cover. The adapter keeps its own list, which is filled wholesale by
 * replace. A tap on a card or its cover reports a copy of that list and the tapped index to the
 * listener.
 */
package com.alvalix.sounds.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ItemHomeTrackBinding;

import java.util.ArrayList;
import java.util.List;

public class HomeTrackAdapter extends RecyclerView.Adapter<HomeTrackAdapter.Holder> {
    public static final int MODE_GRID = 0;
    public static final int MODE_POPULAR_TWO_ROWS = 1;

    public interface Listener {
        void onPlay(List<Track> tracks, int position);
        void onOpen(List<Track> tracks, int position);
    }

    /**
     * Fixed for the adapter's life and read only in onCreateViewHolder; any value other than
     * MODE_POPULAR_TWO_ROWS gets the full-width grid sizing.
     */
    private final int mode;
    private final Listener listener;
    private final List<Track> items = new ArrayList<>();

    public HomeTrackAdapter(int mode, Listener listener) {
        this.mode = mode;
        this.listener = listener;
        // Ids come from Track.getId, so each track in the list needs a distinct id for
        // RecyclerView to match items to views correctly.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHomeTrackBinding binding = ItemHomeTrackBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Sizing is done here rather than in bind because the mode never changes, so every holder
        // this adapter creates has the same size; at density 2.0 a two-row card is 260px wide with
        // a 260px cover, while a grid cover is 224px tall.
        ViewGroup.LayoutParams cardLp = binding.cardRoot.getLayoutParams();
        if (mode == MODE_POPULAR_TWO_ROWS) {
            cardLp.width = dp(parent, 130);
        } else {
            cardLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        binding.cardRoot.setLayoutParams(cardLp);

        ViewGroup.LayoutParams coverLp = binding.coverContainer.getLayoutParams();
        coverLp.height = dp(parent, mode == MODE_POPULAR_TWO_ROWS ? 130 : 112);
        binding.coverContainer.setLayoutParams(coverLp);
        return new Holder(binding);
    }

    private int dp(ViewGroup parent, int value) {
        // Converts dp to pixels with rounding, e.g. 112dp at density 2.625 gives 294px.
        return Math.round(value * parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null argument simply empties the list; every change redraws the whole list because there
     * is no diffing.
     */
    public void replace(List<Track> tracks) {
        items.clear();
        if (tracks != null) items.addAll(tracks);
        notifyDataSetChanged();
    }

    public List<Track> getItems() {
        // Returns a copy, so a listener holding the list is not affected by a later replace.
        return new ArrayList<>(items);
    }

    final class Holder extends RecyclerView.ViewHolder {
        private final ItemHomeTrackBinding binding;

        Holder(ItemHomeTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Track track) {
            binding.txtTitle.setText(track.displayTitle());

            // The corner radius is 14dp converted to pixels for this screen, applied after the
            // center crop so corners are cut from the cropped image.
            int radius = Math.round(14 * binding.getRoot().getResources().getDisplayMetrics().density);
            Glide.with(binding.imgCover)
                    .load(track.coverUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_music)
                    .error(R.drawable.ic_music)
                    .transform(new CenterCrop(), new RoundedCorners(radius))
                    .into(binding.imgCover);

            // The position is read at click time, not bind time, because the holder may have moved
            // since binding; NO_POSITION (item removed or layout pending) drops the click.
            View.OnClickListener open = v -> {
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onOpen(getItems(), pos);
            };
            binding.getRoot().setOnClickListener(open);
            binding.imgCover.setOnClickListener(open);
        }
    }
}
