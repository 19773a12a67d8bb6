/*
 * Holds typed references to the views of the player screen layout, so callers can reach them
 * without doing their own lookups. Both inflate methods load R.layout.activity_player and pass the
 * result to bind. bind looks up each required view by resource id in a fixed order and builds the
 * instance only when all of them are found. The first view that is absent stops the lookup and
 * raises a NullPointerException naming that view's resource, so a partly filled binding is never
 * returned. All fields are final and set once in the private constructor, and the class keeps no
 * other state.
 */
package com.alvalix.sounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adivery.sdk.AdiveryBannerAdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.alvalix.sounds.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot returns it, and the public root field
   * points at the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, this is non-null once construction succeeds, because bind calls
   * the constructor only after every lookup has passed.
   */
  @NonNull
  public final AdiveryBannerAdView adPlayer;

  @NonNull
  public final ImageButton btnAddPlaylist;

  @NonNull
  public final ImageButton btnContinuous;

  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final ImageButton btnFavorite;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnPrevious;

  @NonNull
  public final ImageButton btnRepeat;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final MaterialButton btnSpeed;

  @NonNull
  public final MaterialButton btnSubmitComment;

  @NonNull
  public final TextInputEditText editCommentContent;

  @NonNull
  public final TextInputEditText editCommentEmail;

  @NonNull
  public final TextInputEditText editCommentName;

  @NonNull
  public final LinearLayout embeddedTracksSection;

  @NonNull
  public final ImageView imgCover;

  /**
   * The binding only holds this reference; nothing here connects a player to the view.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressComments;

  @NonNull
  public final RecyclerView recyclerComments;

  @NonNull
  public final RecyclerView recyclerEmbeddedTracks;

  /**
   * Same object as rootView; bind takes it from the cast of the root rather than from an id
   * lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtCommentsState;

  @NonNull
  public final TextView txtCurrent;

  @NonNull
  public final TextView txtDownloadState;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtFavoriteAction;

  @NonNull
  public final TextView txtTitle;

  /**
   * Only bind calls this, after every view is found, so all arguments arrive non-null. The
   * parameter order must match bind's call exactly: nine parameters are ImageButtons and five are
   * TextViews, so swapping two of them would still compile but would wire the wrong views.
   */
  private ActivityPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull AdiveryBannerAdView adPlayer, @NonNull ImageButton btnAddPlaylist,
      @NonNull ImageButton btnContinuous, @NonNull ImageButton btnDownload,
      @NonNull ImageButton btnFavorite, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnPrevious,
      @NonNull ImageButton btnRepeat, @NonNull ImageButton btnShare,
      @NonNull MaterialButton btnSpeed, @NonNull MaterialButton btnSubmitComment,
      @NonNull TextInputEditText editCommentContent, @NonNull TextInputEditText editCommentEmail,
      @NonNull TextInputEditText editCommentName, @NonNull LinearLayout embeddedTracksSection,
      @NonNull ImageView imgCover, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressComments, @NonNull RecyclerView recyclerComments,
      @NonNull RecyclerView recyclerEmbeddedTracks, @NonNull LinearLayout root,
      @NonNull SeekBar seekBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtCommentsState, @NonNull TextView txtCurrent,
      @NonNull TextView txtDownloadState, @NonNull TextView txtDuration,
      @NonNull TextView txtFavoriteAction, @NonNull TextView txtTitle) {
    // Each field is assigned once here and never changed, so a binding stays tied to the views it
    // was built from; a new inflate produces new views and needs a new binding.
    this.rootView = rootView;
    this.adPlayer = adPlayer;
    this.btnAddPlaylist = btnAddPlaylist;
    this.btnContinuous = btnContinuous;
    this.btnDownload = btnDownload;
    this.btnFavorite = btnFavorite;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.btnRepeat = btnRepeat;
    this.btnShare = btnShare;
    this.btnSpeed = btnSpeed;
    this.btnSubmitComment = btnSubmitComment;
    this.editCommentContent = editCommentContent;
    this.editCommentEmail = editCommentEmail;
    this.editCommentName = editCommentName;
    this.embeddedTracksSection = embeddedTracksSection;
    this.imgCover = imgCover;
    this.playerView = playerView;
    this.progressComments = progressComments;
    this.recyclerComments = recyclerComments;
    this.recyclerEmbeddedTracks = recyclerEmbeddedTracks;
    this.root = root;
    this.seekBar = seekBar;
    this.toolbar = toolbar;
    this.txtCommentsState = txtCommentsState;
    this.txtCurrent = txtCurrent;
    this.txtDownloadState = txtDownloadState;
    this.txtDuration = txtDuration;
    this.txtFavoriteAction = txtFavoriteAction;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so no parent layout params are
    // applied and the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only supplies layout params;
    // attaching is done by hand next, so bind receives the inflated root itself either way.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw here if the layout lacks a required id, even after the root was added
    // to parent above.
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Each lookup sets id first, then breaks out of this labeled block on null, so reaching the
    // return inside means every view was found. For example, if btnNext is absent, the five
    // lookups before it succeed, id becomes R.id.btnNext, the check breaks, and the views after it
    // are never searched.
    missingId: {
      id = R.id.adPlayer;
      AdiveryBannerAdView adPlayer = ViewBindings.findChildViewById(rootView, id);
      if (adPlayer == null) {
        break missingId;
      }

      id = R.id.btnAddPlaylist;
      ImageButton btnAddPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPlaylist == null) {
        break missingId;
      }

      id = R.id.btnContinuous;
      ImageButton btnContinuous = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuous == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      ImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      ImageButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      ImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btnRepeat;
      ImageButton btnRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeat == null) {
        break missingId;
      }

      id = R.id.btnShare;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      MaterialButton btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btnSubmitComment;
      MaterialButton btnSubmitComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitComment == null) {
        break missingId;
      }

      id = R.id.editCommentContent;
      TextInputEditText editCommentContent = ViewBindings.findChildViewById(rootView, id);
      if (editCommentContent == null) {
        break missingId;
      }

      id = R.id.editCommentEmail;
      TextInputEditText editCommentEmail = ViewBindings.findChildViewById(rootView, id);
      if (editCommentEmail == null) {
        break missingId;
      }

      id = R.id.editCommentName;
      TextInputEditText editCommentName = ViewBindings.findChildViewById(rootView, id);
      if (editCommentName == null) {
        break missingId;
      }

      id = R.id.embeddedTracksSection;
      LinearLayout embeddedTracksSection = ViewBindings.findChildViewById(rootView, id);
      if (embeddedTracksSection == null) {
        break missingId;
      }

      id = R.id.imgCover;
      ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressComments;
      ProgressBar progressComments = ViewBindings.findChildViewById(rootView, id);
      if (progressComments == null) {
        break missingId;
      }

      id = R.id.recyclerComments;
      RecyclerView recyclerComments = ViewBindings.findChildViewById(rootView, id);
      if (recyclerComments == null) {
        break missingId;
      }

      id = R.id.recyclerEmbeddedTracks;
      RecyclerView recyclerEmbeddedTracks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEmbeddedTracks == null) {
        break missingId;
      }

      // The root itself is not searched for but cast, which throws ClassCastException if the
      // layout's top view is another type. Because this cast sits between lookups, a view missing
      // earlier in the order is reported before a wrong root type would be.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtCommentsState;
      TextView txtCommentsState = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentsState == null) {
        break missingId;
      }

      id = R.id.txtCurrent;
      TextView txtCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrent == null) {
        break missingId;
      }

      id = R.id.txtDownloadState;
      TextView txtDownloadState = ViewBindings.findChildViewById(rootView, id);
      if (txtDownloadState == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtFavoriteAction;
      TextView txtFavoriteAction = ViewBindings.findChildViewById(rootView, id);
      if (txtFavoriteAction == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // rootView is cast again here, so the rootView and root fields end up holding the same
      // object.
      return new ActivityPlayerBinding((LinearLayout) rootView, adPlayer, btnAddPlaylist,
          btnContinuous, btnDownload, btnFavorite, btnNext, btnPlayPause, btnPrevious, btnRepeat,
          btnShare, btnSpeed, btnSubmitComment, editCommentContent, editCommentEmail, editCommentName,
          embeddedTracksSection, imgCover, playerView, progressComments, recyclerComments,
          recyclerEmbeddedTracks, root, seekBar, toolbar, txtCommentsState, txtCurrent,
          txtDownloadState, txtDuration, txtFavoriteAction, txtTitle);
    }
    // Reached only through a break, so id holds the resource id of the first missing view;
    // getResourceName turns it into a name of the form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding exists when this throws; the caller gets the exception instead of a binding with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
