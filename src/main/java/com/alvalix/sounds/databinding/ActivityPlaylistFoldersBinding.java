/*
 * Binds the playlist folders screen: inflate loads R.layout.activity_playlist_folders, and bind
 * finds the add-folder button, folder list, toolbar and state text by id. bind fails with a
 * NullPointerException that names the first view it could not find.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.alvalix.sounds.R;

public final class ActivityPlaylistFoldersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAddFolder;

  @NonNull
  public final RecyclerView recyclerFolders;

  /**
   * Same LinearLayout as rootView, taken from the cast in bind rather than from a lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtState;

  private ActivityPlaylistFoldersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnAddFolder, @NonNull RecyclerView recyclerFolders,
      @NonNull LinearLayout root, @NonNull MaterialToolbar toolbar, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.btnAddFolder = btnAddFolder;
    this.recyclerFolders = recyclerFolders;
    this.root = root;
    this.toolbar = toolbar;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistFoldersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistFoldersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; a given parent only supplies layout params, and it
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_playlist_folders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistFoldersBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Lookups run in field order, and the first null breaks out with id pointing at that view; for
    // example, a missing toolbar leaves id equal to R.id.toolbar, and txtState is never searched.
    missingId: {
      id = R.id.btnAddFolder;
      ImageButton btnAddFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFolder == null) {
        break missingId;
      }

      id = R.id.recyclerFolders;
      RecyclerView recyclerFolders = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFolders == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view is not a LinearLayout, but only after the two
      // lookups above have succeeded.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      return new ActivityPlaylistFoldersBinding((LinearLayout) rootView, btnAddFolder, recyclerFolders,
          root, toolbar, txtState);
    }
    // getResourceName yields package:type/entry, so the message ends with a name such as
    // id/txtState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
