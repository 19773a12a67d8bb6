/*
 * Exercises PlayerActivity against the stub server: opening a sound from a category list, the
 * transport, seek, speed and repeat controls, collections played as queues, and the comment form.
 * Sounds are reached as a user would reach them, by tapping a row in FilteredTracksActivity and
 * starting the player with the intent the tap produced. Every test reads the player through the
 * playback service's session. The @Before step first puts that player in repeat one.
 */
package com.alvalix.sounds.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.ui.main.MainActivity;
import com.alvalix.sounds.ui.tracks.FilteredTracksActivity;
import com.alvalix.sounds.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerActivityTest extends AppTestBase {

    /** Taps a row of a category list, as a user would, and returns the player intent it starts. */
    private Intent tapInCategory(String slug, int position) {
        // The list is filtered by category, with the slug given as both the filter value and the
        // page title.
        Intent intent = new Intent(app, FilteredTracksActivity.class).putExtra("filter_type", "category")
                .putExtra("filter_value", slug).putExtra("page_title", slug);
        FilteredTracksActivity list = Robolectric.buildActivity(FilteredTracksActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerTracks);
        // Rows load in the background, and a view holder exists only once its row is laid out.
        waitUntil("rows", () -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap must start PlayerActivity rather than play in place.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Repeat one keeps the player on its item while the test looks: Robolectric's AudioTrack takes
     * audio as fast as it is written, so a queue would otherwise run out at once.
     */
    @Before
    public void repeatOne() {
        player().setRepeatMode(Player.REPEAT_MODE_ONE);
    }

    private Player player() {
        return service.get().onGetSession(null).getPlayer();
    }

    /**
     * Returns null when nothing is queued.
     */
    private String playing() {
        Player player = player();
        return player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().mediaId;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensSoundFromListAndControlsPlayback() {
        Intent open = tapInCategory("صدای-ماشین", 0);
        // The first row of this category is sound 112.
        assertEquals(112L, open.getLongExtra("sound_id", 0));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        View root = activity.findViewById(R.id.root);
        Player player = player();
        // Waits both for the player to reach 112 and for the screen title to match the player's
        // metadata title, so the shown title belongs to the item playing.
        waitUntil("112 playing", () -> "112".equals(playing()) && player.isPlaying()
                && text(root, R.id.txtTitle).equals(String.valueOf(player.getMediaMetadata().title)));
        assertEquals(3, player.getMediaItemCount());

        // A separate MainActivity shows the mini player for the same playback, and its title must
        // match the full player's title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mini = main.findViewById(R.id.miniPlayerContainer);
        waitUntil("mini player", () -> mini.getVisibility() == View.VISIBLE
                && text(mini, R.id.miniTitle).equals(text(root, R.id.txtTitle)));

        root.findViewById(R.id.btnPlayPause).performClick();
        waitUntil("paused", () -> !player.isPlaying());
        root.findViewById(R.id.btnPlayPause).performClick();
        waitUntil("resumed", player::isPlaying);

        // Continuous play is on by default, so both ends wrap.
        root.findViewById(R.id.btnNext).performClick();
        waitUntil("next", () -> "113".equals(playing()));
        // The queue runs 112, 113, 124. From 113, next goes to 124; another next wraps to 112, and
        // previous from there wraps back to 124.
        root.findViewById(R.id.btnNext).performClick();
        waitUntil("last", () -> "124".equals(playing()));
        root.findViewById(R.id.btnNext).performClick();
        waitUntil("wrapped to first", () -> "112".equals(playing()));
        root.findViewById(R.id.btnPrevious).performClick();
        waitUntil("wrapped to last", () -> "124".equals(playing()) && player.isPlaying());

        root.findViewById(R.id.btnPlayPause).performClick();
        // A known duration is needed because the seek target below is derived from it.
        waitUntil("paused for seek", () -> !player.isPlaying() && player.getDuration() > 0);
        SeekBar seekBar = root.findViewById(R.id.seekBar);
        // The shadow exposes the activity's listener, and the test calls it around setProgress to
        // mimic a drag; the seek is expected on stop tracking.
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(seekBar);
        // Progress 500 is expected to land near half the duration. For example, a 10000 ms sound
        // should seek to about 5000 ms, accepted within 200 ms either way.
        seekBar.setProgress(500);
        seekListener.onStopTrackingTouch(seekBar);
        long half = player.getDuration() / 2;
        waitUntil("seek to half", () -> Math.abs(player.getCurrentPosition() - half) < 200);

        root.findViewById(R.id.btnSpeed).performClick();
        AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item at position 4 in the speed list is expected to be 1.5. It must change the
        // player, the stored setting and the button label.
        speeds.getListView().performItemClick(null, 4, 4);
        waitUntil("speed 1.5", () -> player.getPlaybackParameters().speed == 1.5f);
        assertEquals(1.5f, SettingsManager.playbackSpeed(app), 0f);
        assertEquals("1.5×", text(root, R.id.btnSpeed));

        // Starting from repeat one set in @Before, each press moves to the next mode in the order
        // all, off, one. Each row pairs that mode with the toast text it shows.
        int[][] cycle = {{Player.REPEAT_MODE_ALL, R.string.repeat_all}, {Player.REPEAT_MODE_OFF, R.string.repeat_off},
                {Player.REPEAT_MODE_ONE, R.string.repeat_one}};
        for (int[] step : cycle) {
            root.findViewById(R.id.btnRepeat).performClick();
            waitUntil("repeat " + step[0], () -> player.getRepeatMode() == step[0]);
            assertEquals(app.getString(step[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void playsCollectionChildrenAsQueue() {
        // 122's children carry their audio; tapping a child row plays it.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, tapInCategory("صدای-حیوانات", 0))
                .setup().get();
        Player player = player();
        // The first row here is collection 122, so its three children become the queue, starting
        // at 12201.
        waitUntil("122 queue", () -> player.getMediaItemCount() == 3 && "12201".equals(playing()));
        assertEquals("12203", player.getMediaItemAt(2).mediaId);
        RecyclerView children = activity.findViewById(R.id.recyclerEmbeddedTracks);
        waitUntil("child rows", () -> children.findViewHolderForAdapterPosition(2) != null);
        // Tapping the child row at position 2 jumps the same queue to 12203.
        children.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitUntil("third child", () -> "12203".equals(playing()) && player.isPlaying());

        // 123's audio is only on its page: three children in page order, negative ids from 123.
        Robolectric.buildActivity(PlayerActivity.class, tapInCategory("صدای-طبیعت", 0)).setup();
        waitUntil("123 queue", () -> player.getMediaItemCount() == 3 && "-123001".equals(playing()) && player.isPlaying());
        // The third item's audio URI is the stub's base URL with its wp-json path swapped for an
        // uploads path, so page-only audio is also served by the stub.
        assertEquals(server.baseUrl().replace("/wp-json/", "/wp-content/uploads/2025/03/night-wind.wav"),
                player.getMediaItemAt(2).localConfiguration.uri.toString());
        assertEquals("-123003", player.getMediaItemAt(2).mediaId);
    }

    @Test
    public void listsSendsAndRefusesComments() {
        // Opened by id alone, as the new-sound notification does.
        Intent open = new Intent(app, PlayerActivity.class).putExtra("sound_id", 101L);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        RecyclerView comments = activity.findViewById(R.id.recyclerComments);
        // Sound 101 has two comments on the stub.
        waitUntil("two comments", () -> comments.getAdapter().getItemCount() == 2);

        EditText name = activity.findViewById(R.id.editCommentName);
        EditText email = activity.findViewById(R.id.editCommentEmail);
        EditText content = activity.findViewById(R.id.editCommentContent);
        // Each row breaks one field: a one-letter name, an email with no dot after the @, or
        // content that is only two letters once trimmed. Each must be refused with the same toast.
        String[][] invalid = {{"S", "sara@example.com", "Lovely rain"}, {"Sara", "sara@example", "Lovely rain"},
                {"Sara", "sara@example.com", " ok "}};
        for (String[] fields : invalid) {
            name.setText(fields[0]);
            email.setText(fields[1]);
            content.setText(fields[2]);
            activity.findViewById(R.id.btnSubmitComment).performClick();
            assertEquals(app.getString(R.string.invalid_comment_fields), ShadowToast.getTextOfLatestToast());
            // The toast record is reset so that each pass checks a toast raised by its own click.
            ShadowToast.reset();
        }

        // The email field still holds the valid address from the last invalid row, so only the
        // name and content are reset.
        name.setText("Sara");
        content.setText("Lovely rain");
        activity.findViewById(R.id.btnSubmitComment).performClick();
        // The sent comment must appear at position 0, ahead of the two loaded ones.
        waitUntil("three comments", () -> comments.getAdapter().getItemCount() == 3
                && comments.findViewHolderForAdapterPosition(0) != null);
        assertEquals(app.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
        View newest = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sara", text(newest, R.id.txtAuthor));
        assertEquals("Lovely rain", text(newest, R.id.txtContent).trim());
        // A successful send empties the content field.
        assertEquals("", content.getText().toString());
    }
}
