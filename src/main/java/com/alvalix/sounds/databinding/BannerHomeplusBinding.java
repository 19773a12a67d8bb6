/*
 * Binds a layout whose FrameLayout root holds a single banner ad view. inflate loads
 * R.layout.banner_homeplus and optionally adds it to a given parent, and bind looks up the ad view
 * by id, throwing a NullPointerException with its resource name when it is absent.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adivery.sdk.AdiveryBannerAdView;
import com.alvalix.sounds.R;

public final class BannerHomeplusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AdiveryBannerAdView adHomePlus;

  private BannerHomeplusBinding(@NonNull FrameLayout rootView,
      @NonNull AdiveryBannerAdView adHomePlus) {
    this.rootView = rootView;
    this.adHomePlus = adHomePlus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerHomeplusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerHomeplusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.banner_homeplus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerHomeplusBinding bind(@NonNull View rootView) {
    // With only one view to find, a plain null check replaces the labeled block used by larger
    // bindings.
    int id = R.id.adHomePlus;
    AdiveryBannerAdView adHomePlus = ViewBindings.findChildViewById(rootView, id);
    if (adHomePlus == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the top view is not a FrameLayout; it runs only after
    // the ad view was found.
    return new BannerHomeplusBinding((FrameLayout) rootView, adHomePlus);
  }
}
