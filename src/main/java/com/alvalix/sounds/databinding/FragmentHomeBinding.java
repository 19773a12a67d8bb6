/*
 * Holds typed references to the views of the fragment_home layout, so callers can reach them
 * without their own findViewById calls. Either inflate overload builds the view tree and hands its
 * root to bind. bind resolves every required child by id and builds the holder only when all of
 * them are present. bind can also be called directly on a tree inflated elsewhere. The root must
 * be a SwipeRefreshLayout, and that same object is exposed both by getRoot and by the swipeRefresh
 * field. All fields are final, so a binding stays tied to the one tree it was built from.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.alvalix.sounds.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which overrides the ViewBinding method with this
   * narrower SwipeRefreshLayout return type.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialCardView continueCard;

  @NonNull
  public final LinearLayout featuredIndicator;

  @NonNull
  public final MaterialCardView featuredSectionCard;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ImageView imgContinueCover;

  @NonNull
  public final TextView offlineBanner;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerFeaturedCategories;

  @NonNull
  public final LinearLayout sectionContainer;

  @NonNull
  public final LinearLayout stateContainer;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root instead of by
   * a lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtContinuePosition;

  @NonNull
  public final TextView txtContinueTitle;

  @NonNull
  public final TextView txtState;

  private FragmentHomeBinding(@NonNull SwipeRefreshLayout rootView, @NonNull MaterialButton btnRetry,
      @NonNull MaterialCardView continueCard, @NonNull LinearLayout featuredIndicator,
      @NonNull MaterialCardView featuredSectionCard, @NonNull NestedScrollView homeScroll,
      @NonNull ImageView imgContinueCover, @NonNull TextView offlineBanner,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerFeaturedCategories,
      @NonNull LinearLayout sectionContainer, @NonNull LinearLayout stateContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView txtContinuePosition,
      @NonNull TextView txtContinueTitle, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.continueCard = continueCard;
    this.featuredIndicator = featuredIndicator;
    this.featuredSectionCard = featuredSectionCard;
    this.homeScroll = homeScroll;
    this.imgContinueCover = imgContinueCover;
    this.offlineBanner = offlineBanner;
    this.progressBar = progressBar;
    this.recyclerFeaturedCategories = recyclerFeaturedCategories;
    this.sectionContainer = sectionContainer;
    this.stateContainer = stateContainer;
    this.swipeRefresh = swipeRefresh;
    this.txtContinuePosition = txtContinuePosition;
    this.txtContinueTitle = txtContinueTitle;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to produce layout params
    // for, and the tree is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the call return the layout's own root rather than parent; parent is used
    // only to build the root's layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so when a child is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // A break skips the return, so control falls through to the throw with id set to the failing
    // lookup; the label shares its name with the String local below, which Java allows because
    // labels have their own namespace.
    missingId: {
      // The lookups run in this fixed order, and that order decides which id is reported: with
      // txtContinueTitle and txtState both absent, the message names txtContinueTitle, the earlier
      // one.
      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.continueCard;
      MaterialCardView continueCard = ViewBindings.findChildViewById(rootView, id);
      if (continueCard == null) {
        break missingId;
      }

      id = R.id.featuredIndicator;
      LinearLayout featuredIndicator = ViewBindings.findChildViewById(rootView, id);
      if (featuredIndicator == null) {
        break missingId;
      }

      id = R.id.featuredSectionCard;
      MaterialCardView featuredSectionCard = ViewBindings.findChildViewById(rootView, id);
      if (featuredSectionCard == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.imgContinueCover;
      ImageView imgContinueCover = ViewBindings.findChildViewById(rootView, id);
      if (imgContinueCover == null) {
        break missingId;
      }

      id = R.id.offlineBanner;
      TextView offlineBanner = ViewBindings.findChildViewById(rootView, id);
      if (offlineBanner == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerFeaturedCategories;
      RecyclerView recyclerFeaturedCategories = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFeaturedCategories == null) {
        break missingId;
      }

      id = R.id.sectionContainer;
      LinearLayout sectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionContainer == null) {
        break missingId;
      }

      id = R.id.stateContainer;
      LinearLayout stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup, so id is left unchanged; a root of another type
      // throws ClassCastException instead of the missing-view error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.txtContinuePosition;
      TextView txtContinuePosition = ViewBindings.findChildViewById(rootView, id);
      if (txtContinuePosition == null) {
        break missingId;
      }

      id = R.id.txtContinueTitle;
      TextView txtContinueTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtContinueTitle == null) {
        break missingId;
      }

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view; rootView is cast again to fill the
      // private root field.
      return new FragmentHomeBinding((SwipeRefreshLayout) rootView, btnRetry, continueCard,
          featuredIndicator, featuredSectionCard, homeScroll, imgContinueCover, offlineBanner,
          progressBar, recyclerFeaturedCategories, sectionContainer, stateContainer, swipeRefresh,
          txtContinuePosition, txtContinueTitle, txtState);
    }
    // id still holds the last id tried, which is the missing one. The name comes in
    // package:type/entry form, e.g. "com.alvalix.sounds:id/txtState", giving the message
    // "Missing required view with ID: com.alvalix.sounds:id/txtState".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an exception rather than a null return, so callers of bind or
    // inflate never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
