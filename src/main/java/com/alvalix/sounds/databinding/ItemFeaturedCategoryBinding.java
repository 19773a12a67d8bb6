/*
 * Wraps a view tree inflated from item_featured_category, rooted at a FrameLayout. It holds a
 * card, an image, two text views and two plain views, all found inside it by id. Both inflate
 * overloads end in bind, which must find all six before the private constructor runs, so no
 * instance is ever partly filled.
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

public final class ItemFeaturedCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardCategory;

  /**
   * Typed only as View, so only generic View methods are available on it without a cast.
   */
  @NonNull
  public final View imageOverlay;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final View selectedHalo;

  @NonNull
  public final TextView txtSelectedBadge;

  @NonNull
  public final TextView txtTitle;

  private ItemFeaturedCategoryBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardCategory, @NonNull View imageOverlay,
      @NonNull ImageView imgIcon, @NonNull View selectedHalo,
      @NonNull TextView txtSelectedBadge, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cardCategory = cardCategory;
    this.imageOverlay = imageOverlay;
    this.imgIcon = imgIcon;
    this.selectedHalo = selectedHalo;
    this.txtSelectedBadge = txtSelectedBadge;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Standalone inflation with no parent and no attachment; the root is not placed in any
   * hierarchy.
   */
  @NonNull
  public static ItemFeaturedCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false keeps the return value as the layout root rather than the
   * parent, which bind relies on. Passing the parent still gives the root layout parameters based
   * on that parent. If attachToParent is true, addView then attaches the root, and a null parent
   * fails at that point.
   */
  @NonNull
  public static ItemFeaturedCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_featured_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the six ids in declaration order and reports only the first one that is absent. If
   * cardCategory and txtTitle are both missing, the message names cardCategory.
   */
  @NonNull
  public static ItemFeaturedCategoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cardCategory;
      MaterialCardView cardCategory = ViewBindings.findChildViewById(rootView, id);
      if (cardCategory == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      View imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.selectedHalo;
      View selectedHalo = ViewBindings.findChildViewById(rootView, id);
      if (selectedHalo == null) {
        break missingId;
      }

      id = R.id.txtSelectedBadge;
      TextView txtSelectedBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedBadge == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout whose top element is another type fails with
      // ClassCastException.
      return new ItemFeaturedCategoryBinding((FrameLayout) rootView, cardCategory, imageOverlay,
          imgIcon, selectedHalo, txtSelectedBadge, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
