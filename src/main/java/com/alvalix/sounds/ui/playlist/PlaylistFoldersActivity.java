/*
 * Lists playlist folders with their track counts, and lets the user add a folder or open one. load
 * rebuilds the whole list from PlaylistStore on every resume and again after a folder is created.
 * Track counts changed inside PlaylistTracksActivity therefore show up on return. Tapping a folder
 * passes its name to PlaylistTracksActivity under the "playlist_folder" key.
 */
package com.alvalix.sounds.ui.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvalix.sounds.R;
import com.alvalix.sounds.databinding.ActivityPlaylistFoldersBinding;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.util.EdgeToEdgeHelper;
import com.alvalix.sounds.util.PlaylistStore;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFoldersActivity extends BasePlayerActivity {

    private ActivityPlaylistFoldersBinding binding;
    private PlaylistFolderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlaylistFoldersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        // bindMiniPlayer comes from BasePlayerActivity and gets the root only after it has been
        // set as content.
        bindMiniPlayer(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.btnAddFolder.setOnClickListener(v -> createFolder());

        // The adapter reports a tapped folder by its name, which openFolder forwards as the extra.
        adapter = new PlaylistFolderAdapter(this::openFolder);
        binding.recyclerFolders.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerFolders.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, so the initial list also comes from this call rather
        // than from onCreate.
        load();
    }

    private void load() {
        List<PlaylistFolderAdapter.Item> items = new ArrayList<>();
        // Each folder costs one folderCount lookup; when there are no folder names, items stays
        // empty and the empty-state text is shown.
        for (String folder : PlaylistStore.folderNames(this)) {
            items.add(new PlaylistFolderAdapter.Item(folder, PlaylistStore.folderCount(this, folder)));
        }
        adapter.replace(items);
        binding.txtState.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFolder(String folder) {
        Intent intent = new Intent(this, PlaylistTracksActivity.class);
        intent.putExtra("playlist_folder", folder);
        startActivity(intent);
    }

    private void createFolder() {
        EditText input = new EditText(this);
        input.setHint(R.string.playlist_folder_name);
        input.setSingleLine(true);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Converts 20dp to pixels; at density 2.0 this gives 40px on the sides and 20px at top and
        // bottom.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        input.setPadding(padding, padding / 2, padding, padding / 2);

        // The positive button gets a null listener here so that a tap does not close the dialog by
        // itself; the real handler is attached on show, once getButton can return the button.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_playlist_folder)
                .setView(input)
                .setPositiveButton(R.string.saved, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The input is trimmed, so a name made only of spaces counts as empty and the dialog
            // stays open with an error.
            String folder = input.getText() == null ? "" : input.getText().toString().trim();
            if (folder.isEmpty()) {
                input.setError(getString(R.string.invalid_folder_name));
                return;
            }
            // A false result is reported as an already existing folder, and the dialog stays open
            // for another name.
            if (!PlaylistStore.createFolder(this, folder)) {
                input.setError(getString(R.string.folder_already_exists));
                return;
            }
            dialog.dismiss();
            load();
        }));
        dialog.show();
    }
}
