/*
 * Drives the categories and search sections of MainActivity against the stub server. It covers
 * category grid paging, a view recreated mid-request, opening a category, filtering the grid by
 * name, and search's minimum-length hint and paging. The shipped data gives 13 categories; two
 * tests swap in generated data from serveSounds to have enough items to page. openSection starts a
 * fresh MainActivity, taps a navigation item and idles the main looper, so the section fragment's
 * view exists when it is returned.
 */
package com.alvalix.sounds.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.ui.categories.CategoriesFragment;
import com.alvalix.sounds.ui.tracks.FilteredTracksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import stubserver.SoundsStubServer;

public class CategoriesAndSearchTest extends AppTestBase {
    /** Serves n sounds, "rain i" or "wind i" by turns, each alone in category i, in place of the shipped data. */
    private void serveSounds(int n) throws Exception {
        StringBuilder terms = new StringBuilder(), sounds = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            String sep = i > 1 ? "," : "";
            terms.append(sep).append(String.format("{\"id\":%d,\"name\":\"term %d\",\"slug\":\"term-%d\"}", i, i, i));
            sounds.append(sep).append(String.format("{\"id\":%d,\"title\":\"%s %d\",\"date\":\"2025-01-01 %02d:%02d:00\","
                    + "\"views\":%d,\"categories\":[%d]}", 1000 + i, i % 2 == 0 ? "rain" : "wind", i, i / 60, i % 60, i, i));
        }
        File data = File.createTempFile("sounds", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{\"categories\":[" + terms + "],\"sounds\":[" + sounds + "]}");
        // Replaces the running server with one on a new free port, and points the alvalix.baseUrl
        // property at it for activities started afterwards.
        server.stop();
        server = new SoundsStubServer(0, data.getPath());
        server.start();
        System.setProperty("alvalix.baseUrl", server.baseUrl());
    }

    private MainActivity main;

    private View openSection(int item) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    private static void scrollDownUntil(RecyclerView list, int count) {
        // A very large scroll brings the end of the list into view, which is expected to load the
        // next page.
        list.scrollBy(0, 100000);
        waitUntil(count + " items", () -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void categoriesGridPagesOnScroll() throws Exception {
        serveSounds(60);
        RecyclerView grid = openSection(R.id.navCategories).findViewById(R.id.recyclerTerms);
        // With 60 categories the first page holds 50, so one scroll must load the remaining 10.
        waitUntil("first page", () -> grid.getAdapter().getItemCount() == 50);
        scrollDownUntil(grid, 60);
    }

    @Test
    public void categoriesLoadWhenTheirViewIsRecreatedWhileAPageIsInFlight() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navCategories).performClick();
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.executePendingTransactions();
        Fragment categories = fragments.findFragmentById(R.id.fragmentContainer);
        // Replies reach the main looper only, so the first page is still in flight here.
        fragments.beginTransaction().detach(categories).commitNow();
        fragments.beginTransaction().attach(categories).commitNow();
        RecyclerView grid = categories.getView().findViewById(R.id.recyclerTerms);
        waitUntil("categories", () -> grid.getAdapter().getItemCount() == 13);
    }

    @Test
    public void categoryTileOpensItsCategoryAndSubmitSearchFilters() {
        View section = openSection(R.id.navCategories);
        RecyclerView grid = section.findViewById(R.id.recyclerTerms);
        waitUntil("categories", () -> grid.getAdapter().getItemCount() == 13);

        // Most sounds first: "صدای پرندگان" (id 3) leads with four.
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilteredTracksActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("category", intent.getStringExtra("filter_type"));
        assertEquals("3", intent.getStringExtra("filter_value"));
        assertEquals(((TextView) grid.getChildAt(0).findViewById(R.id.txtName)).getText().toString(),
                intent.getStringExtra("page_title"));
        // The intent is then run for real, expecting that category's four sounds.
        FilteredTracksActivity tracks = Robolectric.buildActivity(FilteredTracksActivity.class, intent).setup().get();
        RecyclerView list = tracks.findViewById(R.id.recyclerTracks);
        waitUntil("category sounds", () -> list.getAdapter().getItemCount() == 4);

        CategoriesFragment fragment = (CategoriesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A name fragment narrows the grid to one category; whitespace-only input restores all 13.
        fragment.submitSearch("طبیعت");
        waitUntil("filtered", () -> grid.getAdapter().getItemCount() == 1);
        fragment.submitSearch("  ");
        waitUntil("unfiltered", () -> grid.getAdapter().getItemCount() == 13);
    }

    @Test
    public void searchHintsUnderTwoCharactersAndListsAndPagesMatches() throws Exception {
        // Of the 60 generated sounds, 30 are titled rain, which is more than one 20-item page. The
        // list must therefore page up to 30 and hold only those.
        serveSounds(60);
        View section = openSection(R.id.navSearch);
        EditText edit = section.findViewById(R.id.editSearch);
        TextView state = section.findViewById(R.id.txtState);
        RecyclerView list = section.findViewById(R.id.recyclerTracks);
        String hint = main.getString(R.string.search_min_chars);

        // One character is under the two-character minimum, so the hint shows instead of results.
        edit.setText("r");
        waitUntil("hint", () -> state.getVisibility() == View.VISIBLE && hint.equals(state.getText().toString()));
        edit.setText("rain");
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, state.getVisibility());
        scrollDownUntil(list, 30);
        for (Track track : ((TrackAdapter) list.getAdapter()).getItems()) assertTrue(track.displayTitle().startsWith("rain"));

        // Dropping back under two characters must clear the results and show the hint again.
        edit.setText("r");
        waitUntil("cleared", () -> list.getAdapter().getItemCount() == 0 && state.getVisibility() == View.VISIBLE);
    }
}
