/*
 * Renders the given list of category pills and keeps one selected index, starting at 0, which the
 * caller moves with setSelectedPosition. Each bind loads the item's image through Glide. It then
 * styles the card's stroke, elevation, gradient halo and badge from the item's color and from
 * whether its index is the selected one. Taps on the card, image, title or root all report the
 * bound item and its current adapter position to the Listener. The adapter never changes the
 * selection on its own.
 */
package com.alvalix.sounds.ui.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.alvalix.sounds.databinding.ItemFeaturedCategoryBinding;

import java.util.List;

/**
 * The horizontal category slider on Home. The adapter owns which pill is selected.
 */
public final class FeaturedCategoryAdapter extends RecyclerView.Adapter<FeaturedCategoryAdapter.Holder> {

    /** One category pill. {@code icon} is used as placeholder/error fallback. */
    public static final class Item {
        public final String title;
        public final String slug;
        @ColorInt public final int color;
        /** Drawable loaded by Glide; may be 0, in which case {@code icon} is loaded instead. */
        @DrawableRes public final int imageRes;
        /** Local drawable fallback and Glide placeholder/error image. */
        @DrawableRes public final int icon;

        public Item(String title, String slug, @ColorInt int color,
                    @DrawableRes int imageRes, @DrawableRes int icon) {
            this.title = title;
            this.slug = slug;
            this.color = color;
            this.imageRes = imageRes;
            this.icon = icon;
        }
    }

    public interface Listener {
        void onClick(Item item, int position);
    }

    private final List<Item> items;
    private final Listener listener;
    /**
     * Starts at 0, so the first pill shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public FeaturedCategoryAdapter(List<Item> items, Listener listener) {
        this.items = items;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the slug's hash, so items with equal slugs share an id.
        return items.get(position).slug.hashCode();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemFeaturedCategoryBinding binding = ItemFeaturedCategoryBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(items.get(position), position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int position) {
        // Out-of-range or unchanged positions are ignored. Otherwise only the two affected rows
        // are rebound: moving from 0 to 3 notifies rows 0 and 3, and every other pill keeps its
        // view.
        if (position < 0 || position >= items.size() || position == selectedPosition) return;
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    final class Holder extends RecyclerView.ViewHolder {
        private final ItemFeaturedCategoryBinding binding;

        Holder(ItemFeaturedCategoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Item item, boolean selected) {
            binding.txtTitle.setText(item.title);
            binding.txtSelectedBadge.setVisibility(selected ? View.VISIBLE : View.GONE);

            int cornerRadius = dp(24);
            // An imageRes of 0 makes icon the main image; icon is also shown while loading and on
            // failure. RESOURCE caches the cropped and rounded result rather than the raw source.
            Glide.with(binding.imgIcon)
                    .load(item.imageRes != 0 ? item.imageRes : item.icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(item.icon)
                    .error(item.icon)
                    .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                    .into(binding.imgIcon);
            // Removes any color filter a recycled view may still carry, so the image shows its own
            // colors.
            binding.imgIcon.clearColorFilter();

            // Selected pills get the item's color with a 3dp stroke and 10dp elevation. Others get
            // a translucent black 1dp stroke and 2dp elevation.
            binding.cardCategory.setStrokeColor(selected ? item.color : 0x33000000);
            binding.cardCategory.setStrokeWidth(dp(selected ? 3 : 1));
            binding.cardCategory.setCardElevation(dp(selected ? 10 : 2));

            // A diagonal gradient from the item's color at alpha 115 of 255 at the top left to an
            // almost transparent alpha 8 at the bottom right.
            GradientDrawable background = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{ withAlpha(item.color, 115), withAlpha(item.color, 8) });
            background.setCornerRadius(dp(30));
            binding.selectedHalo.setBackground(background);
            // INVISIBLE rather than GONE keeps the halo's space in the layout, so selection does
            // not shift the pill.
            binding.selectedHalo.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            binding.selectedHalo.setAlpha(selected ? 1f : 0f);
            binding.txtSelectedBadge.setTextColor(item.color);

            binding.getRoot().setContentDescription(item.title);

            // The item is captured at bind time, while the position is read at click time. Clicks
            // arriving with NO_POSITION, on a holder being removed, are dropped.
            View.OnClickListener click = v -> {
                int adapterPosition = getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onClick(item, adapterPosition);
                }
            };
            binding.cardCategory.setOnClickListener(click);
            binding.imgIcon.setOnClickListener(click);
            binding.txtTitle.setOnClickListener(click);
            // The same listener on all four views makes a tap report identically whichever of them
            // receives it.
            binding.getRoot().setOnClickListener(click);
        }

        private int dp(int value) {
            // Converts dp to pixels by the screen density, rounded. At density 2.0, dp(24) gives
            // 48 px and dp(3) gives 6.
            return Math.round(value * binding.getRoot().getResources().getDisplayMetrics().density);
        }
    }

    private static int withAlpha(@ColorInt int color, int alpha) {
        // Keeps the red, green and blue of color and replaces its alpha, clamped to 0..255, so
        // withAlpha(c, 300) acts as 255.
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
