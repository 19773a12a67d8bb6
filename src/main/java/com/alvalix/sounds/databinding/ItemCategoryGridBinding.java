/*
 * Binds item_category_grid, a MaterialCardView item holding a nested image card, an image, and two
 * text views inside a linear container. bind uses the root as both the private root and the public
 * cardRoot. It then resolves the remaining five children by id and builds the binding only if all
 * of them exist; otherwise it throws with the first missing id. Both inflate overloads defer to
 * bind, so every entry point enforces the same check.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class ItemCategoryGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The same object as rootView, because bind fills it from the cast root instead of a lookup.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final MaterialCardView imageCard;

  @NonNull
  public final ImageView imgTerm;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtName;

  /**
   * Reached only through bind, once every lookup has returned a view.
   */
  private ItemCategoryGridBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardRoot, @NonNull MaterialCardView imageCard,
      @NonNull ImageView imgTerm, @NonNull LinearLayout textContainer, @NonNull TextView txtCount,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.imageCard = imageCard;
    this.imgTerm = imgTerm;
    this.textContainer = textContainer;
    this.txtCount = txtCount;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout root as the return value; parent only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.item_category_grid, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryGridBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // The cast runs before any id is assigned, so a root that is not a MaterialCardView fails
      // with ClassCastException and id is never read on that path.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      id = R.id.imageCard;
      MaterialCardView imageCard = ViewBindings.findChildViewById(rootView, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.imgTerm;
      ImageView imgTerm = ViewBindings.findChildViewById(rootView, id);
      if (imgTerm == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.txtCount;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new ItemCategoryGridBinding((MaterialCardView) rootView, cardRoot, imageCard, imgTerm,
          textContainer, txtCount, txtName);
    }
    // id is the lookup that failed; for example, it is R.id.txtCount when imageCard, imgTerm and
    // textContainer were found but txtCount was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
