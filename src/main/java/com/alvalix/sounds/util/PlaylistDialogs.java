package com.alvalix.sounds.util;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvalix.sounds.R;
import com.alvalix.sounds.data.model.Track;

import java.util.List;

/**
 * The add-to-playlist dialog: pick a folder, or make a new one, and the track goes into it.
 */
public final class PlaylistDialogs {
    private PlaylistDialogs() {
    }

    /**
     * Lists the folders with a last "new folder" row. The toast says whether the track was added
     * or already in the chosen folder.
     */
    public static void show(Activity activity, Track track) {
        if (activity == null || track == null) return;
        List<String> folders = PlaylistStore.folderNames(activity);
        String[] items = folders.toArray(new String[folders.size() + 1]);
        items[folders.size()] = activity.getString(R.string.new_playlist_folder);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_playlist_folder)
                .setItems(items, (dialog, which) -> {
                    if (which < folders.size()) add(activity, folders.get(which), track);
                    else askNewFolder(activity, track);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Same input rules as PlaylistFoldersActivity: the name is trimmed and a blank one keeps the
     * dialog open. A name that already exists simply receives the track.
     */
    private static void askNewFolder(Activity activity, Track track) {
        EditText input = new EditText(activity);
        input.setHint(R.string.playlist_folder_name);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        input.setPadding(padding, padding / 2, padding, padding / 2);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_playlist_folder)
                .setView(input)
                .setPositiveButton(R.string.saved, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String folder = input.getText() == null ? "" : input.getText().toString().trim();
            if (folder.isEmpty()) {
                input.setError(activity.getString(R.string.invalid_folder_name));
                return;
            }
            dialog.dismiss();
            add(activity, folder, track);
        }));
        dialog.show();
    }

    private static void add(Activity activity, String folder, Track track) {
        boolean added = PlaylistStore.add(activity, folder, track);
        ToastUtils.showShort(activity, added ? R.string.added_to_playlist : R.string.already_in_playlist);
    }
}
