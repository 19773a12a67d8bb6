/*
 * Gives typed access to the views of the activity_main layout. Both inflate overloads inflate the
 * layout and pass its root to bind. bind looks up each required child by id and, only when all are
 * found, builds the binding through the private constructor. The first view that is not found
 * stops the lookup, and bind throws a NullPointerException that names that view's resource. bind
 * expects a view whose root is a DrawerLayout, because it casts rootView instead of searching for
 * it.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.alvalix.sounds.R;

/**
 * Typed handles to the views in the activity_main layout. The root is the DrawerLayout, so
 * drawerLayout and getRoot are the same object; root is the content column inside it.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imgHomeLogo;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView txtPageTitle;

  /**
   * Only bind calls this, after every lookup has succeeded, so no public field of a built binding
   * is ever null.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageButton btnMenu,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView imgHomeLogo,
      @NonNull NavigationView navigationView, @NonNull LinearLayout root,
      @NonNull TextView txtPageTitle) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnMenu = btnMenu;
    this.drawerLayout = drawerLayout;
    this.imgHomeLogo = imgHomeLogo;
    this.navigationView = navigationView;
    this.root = root;
    this.txtPageTitle = txtPageTitle;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes from XML have no container to be applied
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added by hand, because inflating with
    // attachToRoot true would return the parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Any break leaves this labelled block, skips the return and falls through to the throw, so
    // only a complete set of views reaches the constructor.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast instead of searched for.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.imgHomeLogo;
      ImageView imgHomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgHomeLogo == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.txtPageTitle;
      TextView txtPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPageTitle == null) {
        break missingId;
      }

      // rootView is cast a second time here, so rootView and drawerLayout end up as the same
      // DrawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, bottomNavigation, btnMenu,
          drawerLayout, imgHomeLogo, navigationView, root, txtPageTitle);
    }
    // id still holds the failing lookup, and getResourceName turns it into the full resource name,
    // such as the one for R.id.txtPageTitle, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
