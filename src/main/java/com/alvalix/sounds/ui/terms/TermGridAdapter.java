/*
 * Holds an ordered list of terms and binds each one to a grid cell with a name, a count label and
 * an icon styled by CategoryArtworkResolver. replace swaps in a whole new list, and append adds
 * only terms whose id is not already present, notifying just the inserted range. Stable ids come
 * from each term's id, and taps are passed to the Listener given to the constructor.
 */
package com.alvalix.sounds.ui.terms;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvalix.sounds.data.model.Term;
import com.alvalix.sounds.databinding.ItemCategoryGridBinding;
import com.alvalix.sounds.util.CategoryArtworkResolver;

import java.util.ArrayList;
import java.util.List;

/** Adapter for term grid items. Icons and colours come from a local style resolver. */
public class TermGridAdapter extends RecyclerView.Adapter<TermGridAdapter.CategoryHolder> {
    /**
     * Receives the term of the tapped cell, never null.
     */
    public interface Listener { void onClick(Term term); }

    /**
     * Never holds null entries, because addAll and append both skip them.
     */
    private final List<Term> items = new ArrayList<>();
    private final Listener listener;

    public TermGridAdapter(Listener listener) {
        this.listener = listener;
        // Stable ids let RecyclerView match cells across notifyDataSetChanged by term id instead
        // of position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        Term item = items.get(position);
        // The null branch cannot run as things stand, since nulls are never stored.
        return item == null ? RecyclerView.NO_ID : item.getId();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCategoryGridBinding binding = ItemCategoryGridBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new CategoryHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Unlike append, replace keeps duplicate ids from the incoming list and redraws the whole
     * grid.
     */
    public void replace(List<Term> values) {
        items.clear();
        addAll(values);
        notifyDataSetChanged();
    }

    public void append(List<Term> values) {
        if (values == null || values.isEmpty()) return;
        int start = items.size();
        for (Term term : values) {
            // The check also sees terms added earlier in this loop, so duplicates within one batch
            // are dropped too.
            if (term != null && !containsId(term.getId())) items.add(term);
        }
        int inserted = items.size() - start;
        // For example, with 10 items and a batch of 5 where 2 ids already exist, start is 10,
        // inserted is 3, and positions 10 to 12 are announced; a batch made only of known ids
        // announces nothing.
        if (inserted > 0) notifyItemRangeInserted(start, inserted);
    }

    private void addAll(List<Term> values) {
        if (values == null) return;
        for (Term term : values) if (term != null) items.add(term);
    }

    /**
     * A linear scan, so each append costs about (current size × batch size) comparisons.
     */
    private boolean containsId(long id) {
        for (Term term : items) {
            if (term != null && term.getId() == id) return true;
        }
        return false;
    }

    final class CategoryHolder extends RecyclerView.ViewHolder {
        private final ItemCategoryGridBinding binding;

        CategoryHolder(ItemCategoryGridBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Term term, int index) {
            binding.txtName.setText(displayName(term));
            binding.txtCount.setText(displayCount(term));
            // Cancels any Glide request still tied to this recycled view, so it cannot overwrite
            // the local icon set below.
            Glide.with(binding.imgTerm).clear(binding.imgTerm);
            CategoryArtworkResolver.CategoryStyle style =
                    CategoryArtworkResolver.resolveStyle(term, index);
            binding.imageCard.setCardBackgroundColor(Color.parseColor(style.getBackgroundColor()));
            binding.imgTerm.setImageResource(style.getIconResource());
            binding.imgTerm.setImageTintList(
                    ColorStateList.valueOf(Color.parseColor(style.getIconColor())));
            binding.imgTerm.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Converts 8 dp to pixels; at a density of 2.0 that is 16 px on each side.
            int padding = dp(binding.getRoot(), 8);
            binding.imgTerm.setPadding(padding, padding, padding, padding);
            binding.getRoot().setOnClickListener(v -> {
                // The click listener is replaced on every bind, so it always refers to the term
                // now shown in the cell.
                if (listener != null && term != null) listener.onClick(term);
            });
        }
    }

    private static String displayName(Term term) {
        // A null, empty or blank name is replaced by a fixed label; other names are shown trimmed.
        return term == null || term.getName() == null || term.getName().trim().isEmpty()
                ? "بدون عنوان" : term.getName().trim();
    }

    private static String displayCount(Term term) {
        // A null term or a negative count shows as 0, followed by a fixed unit label.
        int count = term == null ? 0 : Math.max(0, term.getCount());
        return count + " صدا";
    }

    private static int dp(ViewGroup root, int value) {
        // Rounds to the nearest whole pixel for the screen density.
        return Math.round(value * root.getResources().getDisplayMetrics().density);
    }
}
