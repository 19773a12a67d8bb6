/*
 * Runs MainActivity's home screen against the stub server from AppTestBase. It checks the rows
 * built, the error state with the server down, retry, and loading from cache with no server.
 * Helpers collect each section's RecyclerView in screen order and read track ids or item counts
 * from their adapters. startLoaded waits for the progress bar to go, so every assertion sees a
 * finished load.
 */
package com.alvalix.sounds.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SoundsStubServer;

public class HomeFragmentTest extends AppTestBase {
    /**
     * Expected ids of the latest row, in the order the stub data yields them.
     */
    private static final List<Long> LATEST = Arrays.asList(123L, 122L, 101L, 102L, 103L, 104L, 105L, 106L, 107L);

    private static MainActivity startLoaded(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        // Loading is asynchronous; the progress bar turning GONE signals that the rows are filled
        // or the error is shown.
        waitUntil("home loaded", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** The latest, popular and the five category rows, in screen order. */
    private static List<RecyclerView> rows(MainActivity activity) {
        ViewGroup sections = activity.findViewById(R.id.sectionContainer);
        List<RecyclerView> rows = new ArrayList<>();
        // A section holds either a list row or a showcase row, and these have different ids.
        // Children with neither are skipped, so indices count only rows.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i).findViewById(R.id.recyclerSection);
            if (row == null) row = sections.getChildAt(i).findViewById(R.id.recyclerShowcase);
            if (row != null) rows.add((RecyclerView) row);
        }
        return rows;
    }

    private static List<Long> ids(RecyclerView row) {
        List<Long> ids = new ArrayList<>();
        for (Track track : ((HomeTrackAdapter) row.getAdapter()).getItems()) ids.add(track.getId());
        return ids;
    }

    private static int[] counts(List<RecyclerView> rows) {
        int[] counts = new int[rows.size()];
        for (int i = 0; i < counts.length; i++) counts[i] = rows.get(i).getAdapter().getItemCount();
        return counts;
    }

    @Test
    public void fillsLatestPopularAndCategoryRows() {
        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        List<RecyclerView> rows = rows(activity);
        assertEquals(LATEST, ids(rows.get(0)));
        List<Long> popular = ids(rows.get(1));
        // Only the first three popular ids are fixed; the rest of the row is not checked.
        assertEquals(Arrays.asList(114L, 107L, 101L), popular.subList(0, 3));
        // nature, quran, music, declamation, story
        assertEquals("[9, 14, 4, 2, 2, 1, 1]", Arrays.toString(counts(rows)));
        assertEquals(View.GONE, activity.findViewById(R.id.stateContainer).getVisibility());
    }

    @Test
    public void serverDownShowsNetworkErrorAndRetryLoads() throws Exception {
        // The port is kept so the replacement server listens where the app's base URL already
        // points.
        int port = server.port();
        server.stop();
        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateContainer).getVisibility());
        assertEquals(activity.getString(R.string.network_error),
                ((TextView) activity.findViewById(R.id.txtState)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRetry).getVisibility());

        server = new SoundsStubServer(port, null);
        server.start();
        // Retry must reload: the latest row reaching 9 items shows fresh data, and then the state
        // container is hidden.
        activity.findViewById(R.id.btnRetry).performClick();
        waitUntil("rows after retry", () -> rows(activity).get(0).getAdapter().getItemCount() == 9);
        waitUntil("home loaded", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.stateContainer).getVisibility());
    }

    @Test
    public void cachedFeedShowsWithoutServer() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
        int[] online = counts(rows(startLoaded(first)));
        // The first activity is torn down before the server stops, so the second start has only
        // what the first load cached.
        first.pause().stop().destroy();
        server.stop();

        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        // The same counts and latest ids as online show the whole feed came from cache, with no
        // error shown.
        assertEquals(Arrays.toString(online), Arrays.toString(counts(rows(activity))));
        assertEquals(LATEST, ids(rows(activity).get(0)));
        assertEquals(View.GONE, activity.findViewById(R.id.stateContainer).getVisibility());
    }
}
