/*
 * Wraps a card-rooted view tree inflated from item_home_showcase_track and exposes the card
 * itself, a cover image and a title found by id. Both inflate overloads funnel into bind, which
 * builds the instance only after both child lookups succeed.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class ItemHomeShowcaseTrackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the same object as rootView, since bind takes it from the root rather than searching for
   * it.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final TextView txtTitle;

  private ItemHomeShowcaseTrackBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardRoot, @NonNull ImageView imgCover,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.imgCover = imgCover;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeShowcaseTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false so the returned view is the layout root. If attachToParent is true,
   * the root is then added to the parent, which must be non-null.
   */
  @NonNull
  public static ItemHomeShowcaseTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_showcase_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeShowcaseTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The card is the root itself, so it needs no lookup or null check. A root that is not a
      // card throws ClassCastException here, before any child is searched.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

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

      return new ItemHomeShowcaseTrackBinding((MaterialCardView) rootView, cardRoot, imgCover,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
