/*
 * Gives typed access to the fragment_more layout, whose root is a NestedScrollView holding an
 * AdiveryBannerAdView and eight MaterialButtons. The inflate overloads create the tree and pass
 * its root to bind. bind looks up each of the nine children by id in a fixed order and either
 * returns a complete binding or throws, naming the first absent id. Nothing here attaches
 * listeners or loads the ad; the binding only stores view references for the caller.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adivery.sdk.AdiveryBannerAdView;
import com.google.android.material.button.MaterialButton;
import com.alvalix.sounds.R;

public final class FragmentMoreBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which returns it with its NestedScrollView type rather than as a
   * plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The ad banner is held like any other child, so bind fails if the layout lacks it.
   */
  @NonNull
  public final AdiveryBannerAdView adMore;

  @NonNull
  public final MaterialButton btnAdvertising;

  @NonNull
  public final MaterialButton btnContact;

  @NonNull
  public final MaterialButton btnDownloads;

  @NonNull
  public final MaterialButton btnFavorites;

  @NonNull
  public final MaterialButton btnHistory;

  @NonNull
  public final MaterialButton btnPlaylist;

  @NonNull
  public final MaterialButton btnSettings;

  @NonNull
  public final MaterialButton btnShareApp;

  /**
   * Called only from bind, after all nine lookups have succeeded.
   */
  private FragmentMoreBinding(@NonNull NestedScrollView rootView,
      @NonNull AdiveryBannerAdView adMore, @NonNull MaterialButton btnAdvertising,
      @NonNull MaterialButton btnContact, @NonNull MaterialButton btnDownloads,
      @NonNull MaterialButton btnFavorites, @NonNull MaterialButton btnHistory,
      @NonNull MaterialButton btnPlaylist, @NonNull MaterialButton btnSettings,
      @NonNull MaterialButton btnShareApp) {
    this.rootView = rootView;
    this.adMore = adMore;
    this.btnAdvertising = btnAdvertising;
    this.btnContact = btnContact;
    this.btnDownloads = btnDownloads;
    this.btnFavorites = btnFavorites;
    this.btnHistory = btnHistory;
    this.btnPlaylist = btnPlaylist;
    this.btnSettings = btnSettings;
    this.btnShareApp = btnShareApp;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: with a null parent, the root gets no container-derived layout params and
    // is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the result is the layout root and not parent; adding
    // it to parent is a separate step.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // adMore is looked up first, so if it and any button are both missing, the message names
      // adMore.
      id = R.id.adMore;
      AdiveryBannerAdView adMore = ViewBindings.findChildViewById(rootView, id);
      if (adMore == null) {
        break missingId;
      }

      id = R.id.btnAdvertising;
      MaterialButton btnAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (btnAdvertising == null) {
        break missingId;
      }

      id = R.id.btnContact;
      MaterialButton btnContact = ViewBindings.findChildViewById(rootView, id);
      if (btnContact == null) {
        break missingId;
      }

      id = R.id.btnDownloads;
      MaterialButton btnDownloads = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloads == null) {
        break missingId;
      }

      id = R.id.btnFavorites;
      MaterialButton btnFavorites = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorites == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      MaterialButton btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnPlaylist;
      MaterialButton btnPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaylist == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnShareApp;
      MaterialButton btnShareApp = ViewBindings.findChildViewById(rootView, id);
      if (btnShareApp == null) {
        break missingId;
      }

      // Unlike the children, the root's type is not checked until this cast, which throws
      // ClassCastException if the root is not a NestedScrollView.
      return new FragmentMoreBinding((NestedScrollView) rootView, adMore, btnAdvertising,
          btnContact, btnDownloads, btnFavorites, btnHistory, btnPlaylist, btnSettings,
          btnShareApp);
    }
    // id comes from the last assignment before the break; for example, it is R.id.btnHistory when
    // the first five lookups succeeded and that one failed.
    String missingId = rootView.getResources().getResourceName(id);
    // The text then reads like "Missing required view with ID: com.alvalix.sounds:id/btnHistory".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
