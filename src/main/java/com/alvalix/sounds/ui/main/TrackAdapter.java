/*
 * Vertical track list adapter whose list changes either wholesale through replace or incrementally
 * through append, which skips nulls and ids already present. Ids are stable and come from
 * Track.getId. Each bound row routes four tap targets to the listener: the row opens the track,
 * the cover and play button play it, and the download button requests a download.
 */
package com.alvalix.sounds.ui.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ItemTrackBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    public interface Listener {
        void onTrackClick(Track track);

        void onPlayClick(Track track, int position);

        void onDownloadClick(Track track);
    }

    private final List<Track> items = new ArrayList<>();
    private final Listener listener;

    public TrackAdapter(Listener listener) {
        this.listener = listener;
        // Stable ids depend on unique track ids; append enforces this for what it adds, but
        // replace copies its input unchanged.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemTrackBinding binding = ItemTrackBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TrackHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null clears the list; the whole list is redrawn.
     */
    public void replace(List<Track> tracks) {
        items.clear();
        if (tracks != null) {
            items.addAll(tracks);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: with ids [1,2] loaded, appending [2,3,null,3] gives start=2; 2 is skipped, 3 is
     * added, null is skipped, and the second 3 is skipped because containsId now sees it, so
     * added=1 and notifyItemRangeInserted(2,1) runs.
     */
    public void append(List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) return;
        int start = items.size();
        for (Track track : tracks) {
            if (track != null && !containsId(track.getId())) {
                items.add(track);
            }
        }
        int added = items.size() - start;
        if (added > 0) {
            notifyItemRangeInserted(start, added);
        }
    }

    /**
     * Linear scan over the current items that ignores null entries, so each append costs items
     * times incoming tracks.
     */
    private boolean containsId(long id) {
        for (Track item : items) {
            if (item != null && item.getId() == id) return true;
        }
        return false;
    }

    /**
     * Goes through replace, so observers get a full data-set change rather than a removal range.
     */
    public void clear() {
        replace(Collections.emptyList());
    }

    public List<Track> getItems() {
        // Returns a copy, so callers passing it to a player keep a stable snapshot.
        return new ArrayList<>(items);
    }

    public class TrackHolder extends RecyclerView.ViewHolder {
        private final ItemTrackBinding binding;

        TrackHolder(ItemTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Track track) {
            binding.txtTitle.setText(track.displayTitle());
            Glide.with(binding.imgCover)
                    .load(track.coverUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_music)
                    .error(R.drawable.ic_music)
                    .transform(new CenterCrop(), new RoundedCorners(Math.round(14 * binding.getRoot().getResources().getDisplayMetrics().density)))
                    .into(binding.imgCover);

            // A row tap passes the track captured at bind time, while the play taps read the
            // adapter position at click time and drop the tap when it is NO_POSITION.
            binding.getRoot().setOnClickListener(v -> listener.onTrackClick(track));
            binding.imgCover.setOnClickListener(v -> {
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onPlayClick(track, pos);
            });
            binding.btnPlay.setOnClickListener(v -> {
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onPlayClick(track, pos);
            });
            binding.btnDownload.setOnClickListener(v -> listener.onDownloadClick(track));
        }
    }
}
