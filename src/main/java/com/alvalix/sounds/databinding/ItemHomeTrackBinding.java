/*
 * Wraps a card-rooted view tree inflated from item_home_track and exposes the root card, a frame
 * layout, a cover image and a title. Either inflate overload calls bind, which resolves the three
 * children by id. It builds the instance only when all three are present.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class ItemHomeTrackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView; bind assigns it by casting the root, not by searching for it.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final FrameLayout coverContainer;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final TextView txtTitle;

  private ItemHomeTrackBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardRoot, @NonNull FrameLayout coverContainer,
      @NonNull ImageView imgCover, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.coverContainer = coverContainer;
    this.imgCover = imgCover;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent or attachment, leaving placement to the caller.
   */
  @NonNull
  public static ItemHomeTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attachToRoot false lets the inflater derive layout parameters while
   * still returning the layout root. Any attaching happens afterwards through addView, which needs
   * a non-null parent.
   */
  @NonNull
  public static ItemHomeTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      // Lookups run coverContainer, imgCover, txtTitle in that order. The first null ends the
      // block, and its id is the one reported.
      id = R.id.coverContainer;
      FrameLayout coverContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
        break missingId;
      }

      id = R.id.imgCover;
      ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ItemHomeTrackBinding((MaterialCardView) rootView, cardRoot, coverContainer,
          imgCover, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
