/*
 * Wraps a view tree inflated from layout_home_showcase_section, rooted at a ConstraintLayout. It
 * exposes a card, an image, a RecyclerView and a title, all found inside it by id. The two inflate
 * overloads lead to bind, which resolves all four children before calling the private constructor.
 * As a result, every public field is non-null on any instance.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class LayoutHomeShowcaseSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A card found by id under the root, unlike the item bindings where the card is the root itself.
   */
  @NonNull
  public final MaterialCardView categoryTile;

  @NonNull
  public final ImageView imgCategoryIcon;

  /**
   * Only the view is held; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView recyclerShowcase;

  @NonNull
  public final TextView txtCategoryTitle;

  private LayoutHomeShowcaseSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView categoryTile, @NonNull ImageView imgCategoryIcon,
      @NonNull RecyclerView recyclerShowcase, @NonNull TextView txtCategoryTitle) {
    this.rootView = rootView;
    this.categoryTile = categoryTile;
    this.imgCategoryIcon = imgCategoryIcon;
    this.recyclerShowcase = recyclerShowcase;
    this.txtCategoryTitle = txtCategoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment.
   */
  @NonNull
  public static LayoutHomeShowcaseSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Because attachToRoot is false, inflate returns the layout root, not the parent. addView then
   * attaches it when attachToParent is true, and the parent must then be non-null.
   */
  @NonNull
  public static LayoutHomeShowcaseSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_home_showcase_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is categoryTile, imgCategoryIcon, recyclerShowcase, txtCategoryTitle. If both the
   * icon and the title are absent, only imgCategoryIcon is named in the exception.
   */
  @NonNull
  public static LayoutHomeShowcaseSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.categoryTile;
      MaterialCardView categoryTile = ViewBindings.findChildViewById(rootView, id);
      if (categoryTile == null) {
        break missingId;
      }

      id = R.id.imgCategoryIcon;
      ImageView imgCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgCategoryIcon == null) {
        break missingId;
      }

      id = R.id.recyclerShowcase;
      RecyclerView recyclerShowcase = ViewBindings.findChildViewById(rootView, id);
      if (recyclerShowcase == null) {
        break missingId;
      }

      id = R.id.txtCategoryTitle;
      TextView txtCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutHomeShowcaseSectionBinding((ConstraintLayout) rootView, categoryTile,
          imgCategoryIcon, recyclerShowcase, txtCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
