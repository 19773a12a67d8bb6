/*
 * Checks how CategoryArtworkResolver picks an icon and background color for a category. A keyword
 * in the slug or name selects a fixed style; otherwise the position indexes a palette. Every style
 * checked here has a white icon.
 */
package com.alvalix.sounds.util;

import static org.junit.Assert.assertEquals;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Term;
import com.google.gson.Gson;

import org.junit.Test;

public class CategoryArtworkResolverTest extends AppTestBase {
    /**
     * Builds the Term from JSON through Gson; gson.toJson quotes each field and turns null into a
     * JSON null.
     */
    private static CategoryArtworkResolver.CategoryStyle style(String name, String slug, int position) {
        Gson gson = new Gson();
        Term term = gson.fromJson("{\"id\":1,\"name\":" + gson.toJson(name) + ",\"slug\":" + gson.toJson(slug) + "}", Term.class);
        return CategoryArtworkResolver.resolveStyle(term, position);
    }

    private static void assertStyle(int icon, String color, CategoryArtworkResolver.CategoryStyle style) {
        assertEquals(icon, style.getIconResource());
        assertEquals(color, style.getBackgroundColor());
        assertEquals("#FFFFFFFF", style.getIconColor());
    }

    @Test
    public void keywordsInSlugOrNameChooseTheStyleFirstMatchWinning() {
        assertStyle(R.drawable.ic_bird, "#FF8A00", style(null, "صدای-پرندگان", 5));
        assertStyle(R.drawable.ic_quran, "#15A66A", style("تلاوت قرآن", null, 5));
        // Birds are checked before nature.
        assertStyle(R.drawable.ic_bird, "#FF8A00", style("صدای پرندگان در طبیعت", "nature", 5));
        assertStyle(R.drawable.ic_comedy, "#eec124", style("طنز و کمدی", "طنز-و-کمدی", 5));
    }

    @Test
    public void unmatchedCategoriesCycleThePaletteByPosition() {
        assertStyle(R.drawable.ic_category, "#00A7B5", style("افکت‌های صوتی", "افکت-های-صوتی", 13));
        // A negative position still maps onto a palette color, and a null term still yields a
        // style with the generic icon.
        assertStyle(R.drawable.ic_category, "#0057FF", style("x", "x", -4));
        assertStyle(R.drawable.ic_category, "#7C4DFF", CategoryArtworkResolver.resolveStyle(null, 3));
    }
}
