/*
 * Binds the fragment_search layout, a LinearLayout root holding a text input, a progress bar, a
 * RecyclerView and a status text. inflate produces the tree and passes its root to bind. bind
 * resolves the four children by id and throws, naming the first one not found, so a returned
 * binding never holds a null view.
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

import com.google.android.material.textfield.TextInputEditText;
import com.alvalix.sounds.R;

public final class FragmentSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout; bind casts the root to this type only after every
   * child has been found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editSearch;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerTracks;

  @NonNull
  public final TextView txtState;

  private FragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editSearch, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerTracks, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.editSearch = editSearch;
    this.progressBar = progressBar;
    this.recyclerTracks = recyclerTracks;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container-derived layout params and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // editSearch is checked first and txtState last, which decides the reported id when several
      // views are missing.
      id = R.id.editSearch;
      TextInputEditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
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

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      // The root is cast only here, so a root of another type throws ClassCastException rather
      // than the missing-view error.
      return new FragmentSearchBinding((LinearLayout) rootView, editSearch, progressBar,
          recyclerTracks, txtState);
    }
    // id names the lookup that failed, because each assignment comes before its lookup and the
    // break leaves it unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
