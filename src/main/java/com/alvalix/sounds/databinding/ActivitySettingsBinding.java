/*
 * Holds typed references to the settings screen's controls: three theme radio buttons and their
 * group, a text-size seek bar with its label, three switches, a cache button, a toolbar and a
 * version label. inflate loads R.layout.activity_settings without letting the inflater attach it,
 * adds it to the parent by hand when asked, and passes it to bind. bind looks up each view by id
 * in a fixed order and returns a binding only when all twelve lookups succeed. Otherwise it throws
 * a NullPointerException naming the first missing id, and the constructor is never reached.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.alvalix.sounds.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearCache;

  /**
   * The three radio buttons are each found by their own id under rootView, separately from the
   * themeGroup lookup, so each field refers to its button directly.
   */
  @NonNull
  public final RadioButton radioThemeDark;

  @NonNull
  public final RadioButton radioThemeLight;

  @NonNull
  public final RadioButton radioThemeSystem;

  /**
   * Same object as rootView, obtained by casting rather than by lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SeekBar seekTextSize;

  @NonNull
  public final MaterialSwitch switchContinuous;

  @NonNull
  public final MaterialSwitch switchKeepScreen;

  @NonNull
  public final MaterialSwitch switchNotifications;

  @NonNull
  public final RadioGroup themeGroup;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtTextSize;

  /**
   * The parameter order follows bind's call. Several parameters share a type (three RadioButtons,
   * three MaterialSwitches, two TextViews), so a swap would compile but connect the wrong view to
   * a field.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearCache, @NonNull RadioButton radioThemeDark,
      @NonNull RadioButton radioThemeLight, @NonNull RadioButton radioThemeSystem,
      @NonNull LinearLayout root, @NonNull SeekBar seekTextSize,
      @NonNull MaterialSwitch switchContinuous, @NonNull MaterialSwitch switchKeepScreen,
      @NonNull MaterialSwitch switchNotifications, @NonNull RadioGroup themeGroup,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtAppVersion,
      @NonNull TextView txtTextSize) {
    this.rootView = rootView;
    this.btnClearCache = btnClearCache;
    this.radioThemeDark = radioThemeDark;
    this.radioThemeLight = radioThemeLight;
    this.radioThemeSystem = radioThemeSystem;
    this.root = root;
    this.seekTextSize = seekTextSize;
    this.switchContinuous = switchContinuous;
    this.switchKeepScreen = switchKeepScreen;
    this.switchNotifications = switchNotifications;
    this.themeGroup = themeGroup;
    this.toolbar = toolbar;
    this.txtAppVersion = txtAppVersion;
    this.txtTextSize = txtTextSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root keeps no parent-derived layout params and is not added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; when attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Every lookup stores its id before checking for null. For example, if switchKeepScreen is
    // missing, six lookups pass, id becomes R.id.switchKeepScreen, and the break skips the rest,
    // themeGroup included, so only that first gap is reported.
    missingId: {
      id = R.id.btnClearCache;
      MaterialButton btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.radioThemeDark;
      RadioButton radioThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (radioThemeDark == null) {
        break missingId;
      }

      id = R.id.radioThemeLight;
      RadioButton radioThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (radioThemeLight == null) {
        break missingId;
      }

      id = R.id.radioThemeSystem;
      RadioButton radioThemeSystem = ViewBindings.findChildViewById(rootView, id);
      if (radioThemeSystem == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout; a missing view
      // among the four lookups above is reported first.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.seekTextSize;
      SeekBar seekTextSize = ViewBindings.findChildViewById(rootView, id);
      if (seekTextSize == null) {
        break missingId;
      }

      id = R.id.switchContinuous;
      MaterialSwitch switchContinuous = ViewBindings.findChildViewById(rootView, id);
      if (switchContinuous == null) {
        break missingId;
      }

      id = R.id.switchKeepScreen;
      MaterialSwitch switchKeepScreen = ViewBindings.findChildViewById(rootView, id);
      if (switchKeepScreen == null) {
        break missingId;
      }

      id = R.id.switchNotifications;
      MaterialSwitch switchNotifications = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifications == null) {
        break missingId;
      }

      // themeGroup is looked up after its own buttons; the order matters only for which missing id
      // gets reported first.
      id = R.id.themeGroup;
      RadioGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtAppVersion;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      id = R.id.txtTextSize;
      TextView txtTextSize = ViewBindings.findChildViewById(rootView, id);
      if (txtTextSize == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, btnClearCache, radioThemeDark,
          radioThemeLight, radioThemeSystem, root, seekTextSize, switchContinuous, switchKeepScreen,
          switchNotifications, themeGroup, toolbar, txtAppVersion, txtTextSize);
    }
    // Reached only by a break; getResourceName turns the stored id into a package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
