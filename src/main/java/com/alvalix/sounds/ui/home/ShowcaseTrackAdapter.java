/*
 * Holds its own copy of the tracks, filled by replace, and binds each one to a card with its title
 * and a Glide-loaded cover that falls back to ic_music. The card and its cover share one click
 * handler. That handler reads the position when the click happens and hands the listener a fresh
 * copy of the list. Stable ids taken from the track ids let RecyclerView match existing views to
 * tracks across notifyDataSetChanged.
 */
package com.alvalix.sounds.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ItemHomeShowcaseTrackBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal track cards beside a category tile on Home. A tap hands on a copy of the list and the
 * tapped position.
 */
public class ShowcaseTrackAdapter extends RecyclerView.Adapter<ShowcaseTrackAdapter.Holder> {

    public interface Listener {
        void onOpen(List<Track> tracks, int position);
    }

    private final Listener listener;
    private final List<Track> items = new ArrayList<>();

    public ShowcaseTrackAdapter(Listener listener) {
        this.listener = listener;
        // With stable ids, the track ids within one list have to be distinct, since RecyclerView
        // matches rows by them.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The track's own id serves as the stable id, so the same track keeps its view when the
        // list is replaced.
        return items.get(position).getId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemHomeShowcaseTrackBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replace(List<Track> tracks) {
        items.clear();
        if (tracks != null) items.addAll(tracks);
        // Since ids are stable, this full refresh still lets RecyclerView keep the views of tracks
        // that remain in the list.
        notifyDataSetChanged();
    }

    final class Holder extends RecyclerView.ViewHolder {
        private final ItemHomeShowcaseTrackBinding binding;

        Holder(ItemHomeShowcaseTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Track track) {
            binding.txtTitle.setText(track.displayTitle());
            // Loading into a view ties the request to it, so a recycled card drops its earlier
            // cover load before the new one starts.
            Glide.with(binding.imgCover)
                    .load(track.coverUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_music)
                    .error(R.drawable.ic_music)
                    .centerCrop()
                    .into(binding.imgCover);
            // The position is read at click time; a click while detached (NO_POSITION) is dropped.
            View.OnClickListener open = v -> {
                int pos = getBindingAdapterPosition();
                // A copy is passed so the receiver can keep or change the list without touching
                // the rows this adapter shows.
                if (pos != RecyclerView.NO_POSITION) listener.onOpen(new ArrayList<>(items), pos);
            };
            binding.getRoot().setOnClickListener(open);
            // The cover gets the same handler, so a tap on the image opens the track just like a
            // tap elsewhere on the card.
            binding.imgCover.setOnClickListener(open);
        }
    }
}
