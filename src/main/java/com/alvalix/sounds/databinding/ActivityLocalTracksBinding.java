/*
 * Wraps the activity_local_tracks layout with typed fields for its toolbar, list, progress bar and
 * state text. bind takes the four required views by id, in the order the fields are declared, and
 * returns a binding only when none is missing. Otherwise it throws a NullPointerException carrying
 * the missing view's full resource name. Both inflate overloads end in bind, so a tree built here
 * and a tree passed in are checked the same way.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.alvalix.sounds.R;

/**
 * Typed handles to the views in the activity_local_tracks layout, shared by the local lists and
 * the playlist tracks screen. The mini player is included without an id and found by id lookups.
 */
public final class ActivityLocalTracksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerTracks;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtState;

  /**
   * Private, and bind is the only caller, so every field is non-null.
   */
  private ActivityLocalTracksBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerTracks,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerTracks = recyclerTracks;
    this.toolbar = toolbar;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root; it is added to
    // parent afterwards only when asked.
    View root = inflater.inflate(R.layout.activity_local_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalTracksBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // A break out of this block skips the return and reaches the error below.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerTracks;
      RecyclerView recyclerTracks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTracks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout, or the cast throws.
      return new ActivityLocalTracksBinding((LinearLayout) rootView, progressBar, recyclerTracks,
          toolbar, txtState);
    }
    // For example, a missing list would be reported by its full name, package:id/recyclerTracks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
