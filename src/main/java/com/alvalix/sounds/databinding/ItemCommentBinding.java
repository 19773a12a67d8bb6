/*
 * Binds item_comment, a MaterialCardView holding three text views for a comment's author, content
 * and date. inflate builds the card and passes it to bind. bind finds the three text views by id
 * and returns a binding only when all are present; otherwise it throws with the first absent id.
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

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView txtAuthor;

  @NonNull
  public final TextView txtContent;

  @NonNull
  public final TextView txtDate;

  /**
   * Private, so a binding comes only from bind, with all three views resolved.
   */
  private ItemCommentBinding(@NonNull MaterialCardView rootView, @NonNull TextView txtAuthor,
      @NonNull TextView txtContent, @NonNull TextView txtDate) {
    this.rootView = rootView;
    this.txtAuthor = txtAuthor;
    this.txtContent = txtContent;
    this.txtDate = txtDate;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is the card itself; parent, when
    // given, only supplies its layout params.
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // The views are checked in author, content, date order, so with content and date both
      // missing the error names txtContent.
      id = R.id.txtAuthor;
      TextView txtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (txtAuthor == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      // The root is cast only here, after the lookups, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new ItemCommentBinding((MaterialCardView) rootView, txtAuthor, txtContent, txtDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
