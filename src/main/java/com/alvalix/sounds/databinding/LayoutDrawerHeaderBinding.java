/*
 * Wraps a view tree inflated from layout_drawer_header, rooted at a LinearLayout, and exposes the
 * single image button inside it. Both inflate overloads call bind, which throws if the button is
 * absent and otherwise builds the instance.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvalix.sounds.R;

public final class LayoutDrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDrawerTheme;

  private LayoutDrawerHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDrawerTheme) {
    this.rootView = rootView;
    this.btnDrawerTheme = btnDrawerTheme;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot false keeps the return value as the layout root. If attachToParent is true,
   * addView then needs a non-null parent.
   */
  @NonNull
  public static LayoutDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDrawerHeaderBinding bind(@NonNull View rootView) {
    // With only one required child, the id is checked directly instead of through a labelled
    // block, and the exception still names it.
    int id = R.id.btnDrawerTheme;
    ImageButton btnDrawerTheme = ViewBindings.findChildViewById(rootView, id);
    if (btnDrawerTheme == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Casting to LinearLayout throws ClassCastException for any other root type.
    return new LayoutDrawerHeaderBinding((LinearLayout) rootView, btnDrawerTheme);
  }
}
