/*
 * Picks an icon drawable and background color for a category term by substring-matching a
 * lowercased key, built from its slug and name, against fixed lists of fragments. The lists are
 * checked in a fixed order and the first match wins. A category that matches nothing gets a
 * generic icon and a palette color chosen by its list position. The icon color is always opaque
 * white, and resolve is a shortcut that returns only the icon.
 */
package com.alvalix.sounds.util;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Term;

import java.util.Locale;

public final class CategoryArtworkResolver {

    /**
     * Palette used only for unmatched categories, indexed by position modulo its 12 entries, so
     * position 13 gives index 1, "#00A7B5".
     */
    private static final String[] DEFAULT_COLORS = new String[] {
            "#0057FF", "#00A7B5", "#15A66A", "#7C4DFF",
            "#F57C00", "#E4006D", "#D13B3B", "#536DFE",
            "#00897B", "#8D6E63", "#6A4C93", "#2E7D32"
    };

    private CategoryArtworkResolver() {}

    /**
     * Order matters because a key containing fragments of two categories gets the earlier rule's
     * style; a null category yields an empty key, matches nothing and falls through to the
     * palette.
     */
    public static CategoryStyle resolveStyle(Term category, int positionHint) {
        String key = searchableKey(category);

        if (contains(key, "صدای-انسان", "صدای انسان", "انسان")) {
            return style(R.drawable.ic_person_sound, "#0057FF");
        }
        if (contains(key, "صدای-پرندگان", "صدای پرندگان", "پرنده")) {
            return style(R.drawable.ic_bird, "#FF8A00");
        }
        if (contains(key, "صدای-حیوانات", "صدای حیوانات", "حیوان")) {
            return style(R.drawable.ic_paw, "#7C4DFF");
        }
        if (contains(key, "صدای-اشیا", "صدای اشیا", "اشیا")) {
            return style(R.drawable.ic_object, "#00A7B5");
        }
        if (contains(key, "صدای-ماشین", "صدای ماشین", "ماشین")) {
            return style(R.drawable.ic_car, "#E53935");
        }
        if (contains(key, "صدای-طبیعت", "صدای طبیعت", "طبیعت")) {
            return style(R.drawable.ic_nature, "#15A66A");
        }
        if (contains(key, "صدای-قرآن", "صدای قرآن", "قرآن")) {
            return style(R.drawable.ic_quran, "#15A66A");
        }
        if (contains(key, "صدای-موسیقی", "صدای موسیقی", "موسیقی")) {
            return style(R.drawable.ic_music_white, "#7B2CBF");
        }
        if (contains(key, "صدای-دکلمه", "صدای دکلمه", "دکلمه")) {
            return style(R.drawable.ic_category_declamation, "#E4006D");
        }
        if (contains(key, "صدای-شعر-و-قصه", "شعر و قصه", "قصه", "شعر")) {
            return style(R.drawable.ic_story, "#F57C00");
        }

        if (contains(key, "طنز و کمدی", "طنز", "کمدی")) {
            return style(R.drawable.ic_comedy, "#eec124");
        }

        // No known category matched: cycle through the default palette by position
        int safePosition = Math.max(0, positionHint);
        // Negative hints are clamped to 0 so the modulo can never give a negative index, e.g. -3
        // becomes 0 and picks "#0057FF".
        return style(R.drawable.ic_category, DEFAULT_COLORS[safePosition % DEFAULT_COLORS.length]);
    }

    /**
     * The position hint only affects the color, so passing 0 still returns the same icon any hint
     * would.
     */
    public static int resolve(Term category) {
        return resolveStyle(category, 0).getIconResource();
    }

    /**
     * Returns true on the first fragment found anywhere in the key; the key is already lowercased,
     * so the fragments must be written in lowercase to match.
     */
    private static boolean contains(String key, String... needles) {
        for (String needle : needles) {
            if (key.contains(needle)) return true;
        }
        return false;
    }

    /**
     * Every style shares the same icon color, so only the icon and background differ between
     * categories.
     */
    private static CategoryStyle style(int iconRes, String color) {
        return new CategoryStyle(iconRes, color, "#FFFFFFFF");
    }

    /**
     * Slug and name are joined with a space so a fragment can match either; U+200C is turned into
     * a space so names written with it match fragments spelled with a space.
     */
    private static String searchableKey(Term category) {
        if (category == null) return "";
        String value = "";
        if (category.getSlug() != null) {
            value += category.getSlug() + " ";
        }
        if (category.getName() != null) {
            value += category.getName();
        }
        return value.replace('\u200c', ' ').trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Immutable result; colors are kept as hex strings for the caller to parse.
     */
    public static final class CategoryStyle {
        private final int iconResource;
        private final String backgroundColor;
        private final String iconColor;

        CategoryStyle(int iconResource, String backgroundColor, String iconColor) {
            this.iconResource = iconResource;
            this.backgroundColor = backgroundColor;
            this.iconColor = iconColor;
        }

        public int getIconResource() {
            return iconResource;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getIconColor() {
            return iconColor;
        }
    }
}
