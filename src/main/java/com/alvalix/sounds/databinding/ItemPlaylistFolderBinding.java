/*
 * Wraps a card-rooted view tree inflated from item_playlist_folder and exposes two text views
 * found inside it by id. Both inflate overloads reach bind, which builds an instance only when
 * both text views are found.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class ItemPlaylistFolderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView txtFolderCount;

  @NonNull
  public final TextView txtFolderName;

  private ItemPlaylistFolderBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView txtFolderCount, @NonNull TextView txtFolderName) {
    this.rootView = rootView;
    this.txtFolderCount = txtFolderCount;
    this.txtFolderName = txtFolderName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The result is the layout root, not the parent, because attachToRoot is false. addView attaches
   * it afterwards only when attachToParent is true, and a null parent then fails.
   */
  @NonNull
  public static ItemPlaylistFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_playlist_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks txtFolderCount before txtFolderName, so if both are absent only txtFolderCount is named
   * in the exception.
   */
  @NonNull
  public static ItemPlaylistFolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.txtFolderCount;
      TextView txtFolderCount = ViewBindings.findChildViewById(rootView, id);
      if (txtFolderCount == null) {
        break missingId;
      }

      id = R.id.txtFolderName;
      TextView txtFolderName = ViewBindings.findChildViewById(rootView, id);
      if (txtFolderName == null) {
        break missingId;
      }

      // A root that is not a card fails this cast with ClassCastException.
      return new ItemPlaylistFolderBinding((MaterialCardView) rootView, txtFolderCount,
          txtFolderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
