/*
 * Wraps a view tree inflated from layout_home_section, rooted at a LinearLayout, and exposes two
 * text views and a RecyclerView found by id. Inflation funnels into bind, and the private
 * constructor runs only once all three lookups succeed.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvalix.sounds.R;

public final class LayoutHomeSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMore;

  /**
   * Only the view is held here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerSection;

  @NonNull
  public final TextView txtSectionTitle;

  private LayoutHomeSectionBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMore,
      @NonNull RecyclerView recyclerSection, @NonNull TextView txtSectionTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.recyclerSection = recyclerSection;
    this.txtSectionTitle = txtSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only to build layout parameters, since attachToRoot is false.
   * addView attaches the root afterwards when asked, which requires a non-null parent.
   */
  @NonNull
  public static LayoutHomeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_home_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go btnMore, recyclerSection, txtSectionTitle. The first one absent breaks out of the
   * block, and its id is the one named.
   */
  @NonNull
  public static LayoutHomeSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnMore;
      TextView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.recyclerSection;
      RecyclerView recyclerSection = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSection == null) {
        break missingId;
      }

      id = R.id.txtSectionTitle;
      TextView txtSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSectionTitle == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast.
      return new LayoutHomeSectionBinding((LinearLayout) rootView, btnMore, recyclerSection,
          txtSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
