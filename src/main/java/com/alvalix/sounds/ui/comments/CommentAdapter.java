/*
 * Shows a list of comments that replace copies into the adapter's own list. Each bind writes the
 * author, the date and the HtmlUtils.fromHtml rendering of the content into an inflated item card.
 * Rows have no click handling.
 */
package com.alvalix.sounds.ui.comments;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.data.model.Comment;
import com.alvalix.sounds.databinding.ItemCommentBinding;
import com.alvalix.sounds.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment cards under the player: author, date and the HTML content as styled text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    /**
     * replace copies entries into this list, so later changes to the caller's list are not shown
     * until replace is called again.
     */
    private final List<Comment> items = new ArrayList<>();

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemCommentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Comment comment = items.get(position);
        holder.binding.txtAuthor.setText(comment.getAuthor());
        holder.binding.txtDate.setText(comment.getDate());
        holder.binding.txtContent.setText(HtmlUtils.fromHtml(comment.getContent()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list empties the rows.
     */
    public void replace(List<Comment> comments) {
        items.clear();
        if (comments != null) items.addAll(comments);
        // The whole list is swapped without any diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemCommentBinding binding;

        Holder(ItemCommentBinding binding) {
            // The card's root view becomes the item view that RecyclerView recycles.
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
