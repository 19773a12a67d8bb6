/*
 * Shows a list of tracks as rows with a number, title, play button and download button, and
 * reports taps to a Listener. The caller fills it with replace, then pushes the player's state
 * through setPlaybackState or clearPlaybackState. Each bind compares the row's track id with the
 * stored current id to choose the pause or play icon, full or dimmed alpha, and title selection.
 * The play button sends onPlayClick with toggle true, while a tap on the row body sends it with
 * toggle false, and only when the holder's touch tracking saw no drag or cancel since the last
 * press.
 */
package com.alvalix.sounds.ui.detail;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.databinding.ItemEmbeddedTrackBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmbeddedTrackAdapter extends RecyclerView.Adapter<EmbeddedTrackAdapter.TrackHolder> {

    public interface Listener {
        void onPlayClick(Track track, int index, boolean toggle);
        void onDownloadClick(Track track, int index);
    }

    private final List<Track> items = new ArrayList<>();
    private final Listener listener;
    /**
     * Long.MIN_VALUE is the "nothing current" value that clearPlaybackState writes back. A row is
     * highlighted only when its track id equals the stored value.
     */
    private long currentTrackId = Long.MIN_VALUE;
    private boolean currentPlaying;

    public EmbeddedTrackAdapter(Listener listener) {
        this.listener = listener;
    }

    @NonNull @Override public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemEmbeddedTrackBinding binding = ItemEmbeddedTrackBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new TrackHolder(binding);
    }

    @Override public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    public void replace(List<Track> tracks) {
        items.clear();
        // A null list empties the adapter, and null entries are dropped, so bind never receives a
        // null track.
        if (tracks != null) {
            for (Track track : tracks) {
                if (track != null) {
                    items.add(track);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setPlaybackState(long trackId, boolean playing) {
        // Redraws all rows only when the id or the playing flag differs, because both the old and
        // the new current row may need new icons. Repeating the same state does nothing.
        boolean changed = currentTrackId != trackId || currentPlaying != playing;
        currentTrackId = trackId;
        currentPlaying = playing;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void clearPlaybackState() {
        setPlaybackState(Long.MIN_VALUE, false);
    }

    public List<Track> getItems() {
        return Collections.unmodifiableList(items);
    }

    public Track getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    class TrackHolder extends RecyclerView.ViewHolder {
        private final ItemEmbeddedTrackBinding binding;
        private final int touchSlop;
        private float downX;
        private float downY;
        /**
         * Set when the finger moves beyond touchSlop or the gesture is cancelled. It is reset on
         * each ACTION_DOWN and read by the row click listener.
         */
        private boolean rowWasDragged;

        TrackHolder(ItemEmbeddedTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.touchSlop = ViewConfiguration.get(binding.getRoot().getContext()).getScaledTouchSlop();
            binding.getRoot().setOnTouchListener((view, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        rowWasDragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downX) > touchSlop
                                || Math.abs(event.getY() - downY) > touchSlop) {
                            rowWasDragged = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        rowWasDragged = true;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's normal handling, so clicks still
                // fire and this listener only observes the gesture.
                return false;
            });
        }

        void bind(Track track, int position) {
            // A positive track position is shown as is; otherwise the row shows its 1-based index.
            // For example, list index 0 shows "1", while a track with position 7 shows "7".
            int displayPosition = track.getPosition() > 0 ? track.getPosition() : position + 1;
            binding.txtPosition.setText(String.valueOf(displayPosition));
            binding.txtTitle.setText(track.displayTitle());

            boolean current = track.getId() == currentTrackId;
            boolean playing = current && currentPlaying;
            binding.btnPlay.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
            binding.btnPlay.setContentDescription(binding.getRoot().getContext()
                    .getString(playing ? R.string.pause : R.string.play));
            binding.getRoot().setAlpha(current ? 1.0f : 0.88f);
            binding.txtTitle.setSelected(current);

            binding.btnPlay.setOnClickListener(view -> {
                // Reads the position at click time instead of capturing it at bind time, so a row
                // that shifted after binding reports the track now in that slot. NO_POSITION means
                // the holder is being removed or rebound.
                int adapterPosition = getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onPlayClick(items.get(adapterPosition), adapterPosition, true);
                }
            });
            binding.btnDownload.setOnClickListener(view -> {
                int adapterPosition = getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onDownloadClick(items.get(adapterPosition), adapterPosition);
                }
            });
            binding.getRoot().setOnClickListener(view -> {
                int adapterPosition = getBindingAdapterPosition();
                // A tap that ends a drag or cancelled gesture is ignored, so scrolling the list
                // does not start playback.
                if (!rowWasDragged && adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onPlayClick(items.get(adapterPosition), adapterPosition, false);
                }
            });
        }
    }
}
