/*
 * Follows the home screen's links into FilteredTracksActivity. The latest and popular more buttons
 * and a category tile each produce an intent, and each intent is opened to check its title,
 * leading ids and paging against the stub data.
 */
package com.alvalix.sounds.ui.tracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilteredTracksActivityTest extends AppTestBase {
    /**
     * Opens the activity, checks that the action bar shows the page_title extra, and waits until
     * the list holds count items.
     */
    private static RecyclerView open(Intent intent, int count) {
        FilteredTracksActivity activity = Robolectric.buildActivity(FilteredTracksActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("page_title"), activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerTracks);
        waitUntil("tracks", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (Track track : ((TrackAdapter) list.getAdapter()).getItems()) ids.add(track.getId());
        return ids;
    }

    @Test
    public void homeLinksListLatestPopularAndCategoryAndPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sections = home.findViewById(R.id.sectionContainer);
        // Section children 0 and 2 hold the latest and popular more buttons, and child 3 holds the
        // first category tile, following the home screen's layout order.
        sections.getChildAt(0).findViewById(R.id.btnMore).performClick();
        Intent latest = shadowOf(home).getNextStartedActivity();
        sections.getChildAt(2).findViewById(R.id.btnMore).performClick();
        Intent popular = shadowOf(home).getNextStartedActivity();
        sections.getChildAt(3).findViewById(R.id.categoryTile).performClick();
        Intent nature = shadowOf(home).getNextStartedActivity();

        // The latest list loads 20 first; one scroll brings in the second page, reaching 24 items
        // with id 124 last.
        RecyclerView list = open(latest, 20);
        assertEquals(Arrays.asList(123L, 122L, 101L), ids(list).subList(0, 3));
        list.scrollBy(0, 100000);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 24);
        assertEquals(124L, (long) ids(list).get(23));

        assertEquals(Arrays.asList(114L, 107L, 101L), ids(open(popular, 20)).subList(0, 3));
        // The category list holds all four of its sounds on one page.
        assertEquals(Arrays.asList(123L, 101L, 102L, 103L), ids(open(nature, 4)));
    }
}
