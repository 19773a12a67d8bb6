/*
 * Wraps a card-rooted view tree inflated from item_embedded_track and exposes two image buttons
 * and two text views found inside it by id. Both inflate overloads end in bind. Bind must find
 * every child before it calls the private constructor, so no instance is ever partly filled.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class ItemEmbeddedTrackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final TextView txtPosition;

  @NonNull
  public final TextView txtTitle;

  private ItemEmbeddedTrackBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnDownload, @NonNull ImageButton btnPlay,
      @NonNull TextView txtPosition, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnPlay = btnPlay;
    this.txtPosition = txtPosition;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the result is a standalone tree.
   */
  @NonNull
  public static ItemEmbeddedTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed with attachToRoot false so the inflater can build the root's layout
   * parameters from it and still return the root itself. If attachToParent is true, the root is
   * then added with addView, so the parent must be non-null.
   */
  @NonNull
  public static ItemEmbeddedTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_embedded_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the four ids in a fixed order and stops at the first one that is absent. For example,
   * if btnPlay is missing, txtPosition and txtTitle are never looked up and the exception names
   * btnPlay.
   */
  @NonNull
  public static ItemEmbeddedTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnDownload;
      ImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.txtPosition;
      TextView txtPosition = ViewBindings.findChildViewById(rootView, id);
      if (txtPosition == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast expects the layout root to be a card; any other root type throws
      // ClassCastException here.
      return new ItemEmbeddedTrackBinding((MaterialCardView) rootView, btnDownload, btnPlay,
          txtPosition, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
