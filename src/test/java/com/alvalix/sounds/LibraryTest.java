/*
 * Drives the library features end to end through real activities against the stub server that
 * AppTestBase starts: favourites marked in the player, history recorded from list plays, playing
 * after a failed session connection, and playlist folders made in PlaylistFoldersActivity and
 * filled from the player's dialog. Each test clicks views directly, then uses waitUntil so network
 * replies and main-looper work land before it asserts. The helpers read track ids from the
 * TrackAdapter, take the latest dialog after the looper has run, and reach the player through the
 * session of the currently bound PlaybackService.
 */
package com.alvalix.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.ui.local.LocalTracksActivity;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.main.TrackAdapter;
import com.alvalix.sounds.ui.playlist.PlaylistFoldersActivity;
import com.alvalix.sounds.ui.playlist.PlaylistTracksActivity;
import com.alvalix.sounds.ui.tracks.FilteredTracksActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Favourites, history and playlists, from the player and the Library screens. */
public class LibraryTest extends AppTestBase {
    /**
     * The title the player must show for sound 102; openPlayer waits for it, so a test goes on
     * only once the sound has loaded.
     */
    private static final String WAVES = "صدای امواج دریا";

    @Test
    public void favouriteMarkedInPlayerIsListedUnderLibraryThenUnmarked() {
        // The same player activity stays open while the list is checked, so its second favourite
        // click later unmarks 102.
        PlayerActivity player = openPlayer(102, WAVES);
        player.findViewById(R.id.btnFavorite).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navLibrary);
        waitUntil("library", () -> main.findViewById(R.id.btnFavorites) != null);
        main.findViewById(R.id.btnFavorites).performClick();
        ActivityController<LocalTracksActivity> favourites =
                Robolectric.buildActivity(LocalTracksActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitUntil("favourite listed", () -> ids(favourites.get()).equals(List.of(102L)));

        player.findViewById(R.id.btnFavorite).performClick();
        // The favourites list is taken through pause and resume after the unmark; the test then
        // expects an empty list and a visible state view.
        favourites.pause().resume();
        waitUntil("favourite gone", () -> ids(favourites.get()).isEmpty());
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.txtState).getVisibility());
    }

    @Test
    public void playsFromAListAreRecordedNewestFirstAndClearEmptiesHistory() {
        // Keeps each started sound current while the test looks: Robolectric's AudioTrack takes
        // audio as fast as it is written, so the queue would otherwise run on past it.
        player().setRepeatMode(Player.REPEAT_MODE_ONE);
        Intent intent = new Intent(app, FilteredTracksActivity.class).putExtra("filter_type", "latest")
                .putExtra("filter_value", "all").putExtra("page_title", "latest");
        FilteredTracksActivity list = Robolectric.buildActivity(FilteredTracksActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerTracks);
        waitUntil("latest listed", () -> rows.getAdapter().getItemCount() > 3);
        // Rows 0 and 1 are the collections 123 and 122; 2 and 3 are 101 and 102.
        for (int row : new int[]{2, 3, 2}) {
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnPlay).performClick();
            String id = String.valueOf(100 + row - 1);
            waitUntil("playing " + id, () -> player().getCurrentMediaItem() != null
                    && id.equals(player().getCurrentMediaItem().mediaId));
        }

        ActivityController<LocalTracksActivity> history = Robolectric.buildActivity(LocalTracksActivity.class,
                new Intent(app, LocalTracksActivity.class).putExtra("mode", "history")).setup();
        waitUntil("history listed", () -> !ids(history.get()).isEmpty());
        // Sound 101 was played twice but is listed once, at the front as the newest play, giving
        // [101, 102].
        assertEquals(List.of(101L, 102L), ids(history.get()));

        // True only when the menu item was found and its click was handled.
        assertTrue(shadowOf(history.get()).clickMenuItem(R.id.actionClear));
        waitUntil("history cleared", () -> ids(history.get()).isEmpty());
        assertEquals(app.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playTappedAfterAFailedConnectionStartsOnceTheServiceIsBack() {
        // The session is gone when the list starts, so the list's first connection fails.
        service.destroy();
        Intent intent = new Intent(app, FilteredTracksActivity.class).putExtra("filter_type", "latest")
                .putExtra("filter_value", "all").putExtra("page_title", "latest");
        FilteredTracksActivity list = Robolectric.buildActivity(FilteredTracksActivity.class, intent).setup().get();
        waitUntil("connection failed", () -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));

        // Assigning the field makes player() read the new service and lets stopStubServer destroy
        // it after the test.
        service = bindPlaybackService();
        player().setRepeatMode(Player.REPEAT_MODE_ONE);
        RecyclerView rows = list.findViewById(R.id.recyclerTracks);
        waitUntil("latest listed", () -> rows.getAdapter().getItemCount() > 3);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnPlay).performClick();
        waitUntil("playing 101", () -> player().getCurrentMediaItem() != null
                && "101".equals(player().getCurrentMediaItem().mediaId));
    }

    @Test
    public void folderIsCreatedAndASoundAddedFromThePlayerIsListedInIt() {
        ActivityController<PlaylistFoldersActivity> folders = Robolectric.buildActivity(PlaylistFoldersActivity.class).setup();
        View addFolder = folders.get().findViewById(R.id.btnAddFolder);
        addFolder.performClick();
        AlertDialog dialog = shownDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        // A blank name must leave the dialog open with the error on the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.invalid_folder_name), String.valueOf(name.getError()));
        // Saved as "Sleep": the later duplicate check and the folder row both expect the trimmed
        // name.
        name.setText(" Sleep ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        addFolder.performClick();
        AlertDialog again = shownDialog();
        EditText sameName = find(again.getWindow().getDecorView(), EditText.class);
        // Matches the trimmed name exactly, so creation is refused and the dialog stays open with
        // the error.
        sameName.setText("Sleep");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.folder_already_exists), String.valueOf(sameName.getError()));
        assertTrue(again.isShowing());
        again.dismiss();

        PlayerActivity player = openPlayer(102, WAVES);
        // Row 0 is Sleep, the only folder; picking it twice gives added and then
        // already-in-playlist, because the store finds id 102 there.
        chooseFolderRow(player, 0);
        assertEquals(app.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
        chooseFolderRow(player, 0);
        assertEquals(app.getString(R.string.already_in_playlist), ShadowToast.getTextOfLatestToast());
        // Row 1 is the new-folder row that PlaylistDialogs appends after the single existing
        // folder.
        chooseFolderRow(player, 1);
        AlertDialog newFolder = shownDialog();
        find(newFolder.getWindow().getDecorView(), EditText.class).setText("Night");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());

        // The folder list is taken through pause and resume so the folder made from the player can
        // appear.
        folders.pause().resume();
        RecyclerView rows = folders.get().findViewById(R.id.recyclerFolders);
        waitUntil("folders shown", () -> rows.getChildCount() == 2);
        String oneSound = app.getResources().getQuantityString(R.plurals.track_count, 1, 1);
        // Sleep comes first because folders keep creation order, and each holds only sound 102,
        // hence the one-sound count text.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(i == 0 ? "Sleep" : "Night", text(row, R.id.txtFolderName));
            assertEquals(oneSound, text(row, R.id.txtFolderCount));
        }
        // Row 1 is Night, whose tracks are opened from the started intent.
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(folders.get()).getNextStartedActivity();
        PlaylistTracksActivity tracks = Robolectric.buildActivity(PlaylistTracksActivity.class, open).setup().get();
        assertEquals(List.of(102L), ids(tracks));
    }

    /**
     * Opens the player by sound id and waits for the shown title, compared as a CharSequence.
     */
    private PlayerActivity openPlayer(long id, String title) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("sound_id", id);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        TextView shown = player.findViewById(R.id.txtTitle);
        waitUntil("player on " + id, () -> title.contentEquals(shown.getText()));
        return player;
    }

    private void chooseFolderRow(PlayerActivity player, int row) {
        player.findViewById(R.id.btnAddPlaylist).performClick();
        AlertDialog choose = shownDialog();
        // A null view with position and id both set to the row is enough to reach the dialog's
        // item listener.
        choose.getListView().performItemClick(null, row, row);
        // The choice dialog closes after an item click; waiting for that makes sure the listener
        // has run.
        waitUntil("folder chosen", () -> !choose.isShowing());
    }

    /** The latest dialog once its show listener has run. */
    private static AlertDialog shownDialog() {
        // The new-folder dialog sets its save handler in its show listener; clicking save before
        // the looper runs would hit the button's default dismissal and skip the name check.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Player player() {
        // Read on each call, so a test that rebinds the service gets the new player.
        return service.get().onGetSession(null).getPlayer();
    }

    /**
     * Reads the adapter's items instead of laid-out rows, so tracks not yet bound to views are
     * counted too.
     */
    private static List<Long> ids(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerTracks);
        List<Long> ids = new ArrayList<>();
        for (Track track : ((TrackAdapter) recycler.getAdapter()).getItems()) ids.add(track.getId());
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first view of the type, or null; the dialogs' name field is
     * found by type because the tests look it up by no id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
