/*
 * Shows folder items that replace copies into the adapter's own list. Each bind writes the folder
 * name and a plural-aware track count, then sets a click handler that passes that row's folder
 * name to the listener. The listener may be null, and clicks then do nothing.
 */
package com.alvalix.sounds.ui.playlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.R;
import com.alvalix.sounds.databinding.ItemPlaylistFolderBinding;

import java.util.ArrayList;
import java.util.List;

/** Playlist folder rows: the name and its track count. A tap hands on the folder name. */
public class PlaylistFolderAdapter extends RecyclerView.Adapter<PlaylistFolderAdapter.FolderHolder> {
    public interface Listener { void onFolderClick(String folder); }

    /**
     * An immutable pair set once at construction: the folder name handed to the listener and the
     * count shown on the row.
     */
    public static final class Item {
        public final String name;
        public final int count;

        public Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final Listener listener;

    public PlaylistFolderAdapter(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(ItemPlaylistFolderBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * A null list leaves no rows, and every row is rebound after the swap.
     */
    public void replace(List<Item> values) {
        items.clear();
        if (values != null) items.addAll(values);
        notifyDataSetChanged();
    }

    class FolderHolder extends RecyclerView.ViewHolder {
        private final ItemPlaylistFolderBinding binding;

        FolderHolder(ItemPlaylistFolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Item item) {
            binding.txtFolderName.setText(item.name);
            // The first count picks the plural form and the second fills the format argument; for
            // example, a count of 1 selects the singular wording with 1 in it.
            binding.txtFolderCount.setText(binding.getRoot().getResources()
                    .getQuantityString(R.plurals.track_count, item.count, item.count));
            // A new handler is set on every bind and captures this item, so a recycled row reports
            // the folder it currently shows.
            binding.getRoot().setOnClickListener(v -> {
                // A null listener is allowed and turns clicks into no-ops.
                if (listener != null) listener.onFolderClick(item.name);
            });
        }
    }
}
