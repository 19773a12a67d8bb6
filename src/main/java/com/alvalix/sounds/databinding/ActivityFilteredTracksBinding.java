/*
 * Wraps the activity_filtered_tracks layout and exposes its toolbar, list, progress bar, retry
 * button and state views as typed fields. inflate creates the tree and passes it to bind, which
 * checks the six required ids in turn and builds the binding only when all of them are found. A
 * missing view ends the lookup at once with a NullPointerException that names it. A layout edit
 * that drops or renames one of these ids therefore fails when the binding is created.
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
import com.google.android.material.button.MaterialButton;
import com.alvalix.sounds.R;

/**
 * Typed handles to the views in the activity_filtered_tracks layout. The mini player include has
 * no id here and is found by BasePlayerActivity itself.
 */
public final class ActivityFilteredTracksBinding implements ViewBinding {
  /**
   * Returned by getRoot; the other fields are children found inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerTracks;

  @NonNull
  public final LinearLayout stateContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtState;

  /**
   * Private: only bind calls it, after all six lookups succeed.
   */
  private ActivityFilteredTracksBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRetry, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerTracks, @NonNull LinearLayout stateContainer,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.progressBar = progressBar;
    this.recyclerTracks = recyclerTracks;
    this.stateContainer = stateContainer;
    this.toolbar = toolbar;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilteredTracksBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilteredTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_filtered_tracks, parent, false);
    // Passing true requires a non-null parent; the view is added only after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilteredTracksBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, so with several ids missing the message
      // names the first in that order, for example btnRetry before txtState.
      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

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

      id = R.id.stateContainer;
      LinearLayout stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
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

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityFilteredTracksBinding((LinearLayout) rootView, btnRetry, progressBar,
          recyclerTracks, stateContainer, toolbar, txtState);
    }
    // id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
