/*
 * Binds fragment_term_grid, whose root is a SwipeRefreshLayout around a RecyclerView, a progress
 * bar, and a state area with a retry button and a text. The inflate overloads build the tree and
 * call bind. bind resolves each child by id in order and either constructs the binding or throws
 * on the first absent view. swipeRefresh is not a separate child but the root itself, so it and
 * getRoot return one object.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.alvalix.sounds.R;

public final class FragmentTermGridBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerTerms;

  @NonNull
  public final LinearLayout stateContainer;

  /**
   * Set from the root cast in bind, so refresh-state changes made through this field and through
   * getRoot act on the same view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtState;

  /**
   * Called only from bind, with every view already resolved.
   */
  private FragmentTermGridBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnRetry, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerTerms, @NonNull LinearLayout stateContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.progressBar = progressBar;
    this.recyclerTerms = recyclerTerms;
    this.stateContainer = stateContainer;
    this.swipeRefresh = swipeRefresh;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root; attaching happens explicitly below
    // when requested.
    View root = inflater.inflate(R.layout.fragment_term_grid, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermGridBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported; with progressBar and txtState
      // both missing, for example, the error names progressBar.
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

      id = R.id.recyclerTerms;
      RecyclerView recyclerTerms = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTerms == null) {
        break missingId;
      }

      id = R.id.stateContainer;
      LinearLayout stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }

      // A cast of rootView rather than a lookup, so id still holds R.id.stateContainer here; a
      // root that is not a SwipeRefreshLayout fails with ClassCastException, not the missing-view
      // error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      return new FragmentTermGridBinding((SwipeRefreshLayout) rootView, btnRetry, progressBar,
          recyclerTerms, stateContainer, swipeRefresh, txtState);
    }
    // id holds the failed lookup's id, turned into a "package:id/name" string such as
    // "com.alvalix.sounds:id/txtState".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing means bind never returns a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
