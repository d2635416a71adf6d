/*
 * Holds the player control views and the two layout variables, logosrc and viewmodel, for the
 * player_control_widgets layout. DataBindingUtil.inflate resolves the layout for the current
 * configuration and returns the subclass for that variant. That subclass passes the views it found
 * into the protected constructor and implements both setters. The four seek buttons are nested
 * bindings of one shared button layout, and five of the view fields are marked nullable.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;

/**
 * The player's controls, portrait (PlayerControlWidgetsBindingImpl) and landscape
 * (PlayerControlWidgetsBindingLandImpl). Views only one orientation has are null in the other:
 * channelLogo, channelName, channelSorter and toolbarButton in portrait, minimizeButton in
 * landscape.
 */
public abstract class PlayerControlWidgetsBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar bufferIndicator;

  @NonNull
  public final ImageButton castButton;

  /**
   * May be null, as may channelName, channelSorter, minimizeButton and toolbarButton; check before
   * use, since the constructor accepts null for each of them.
   */
  @Nullable
  public final ImageView channelLogo;

  @Nullable
  public final TextView channelName;

  @Nullable
  public final TextView channelSorter;

  @NonNull
  public final ImageButton closeButton;

  /**
   * An included binding, not a view, so its own views and variables are reached through it. The
   * same type backs forwardButton60, replayButton15 and replayButton60.
   */
  @NonNull
  public final ReplayForwardImageButtonBinding forwardButton15;

  @NonNull
  public final ReplayForwardImageButtonBinding forwardButton60;

  @NonNull
  public final ImageButton fullscreenButton;

  /**
   * Typed as a plain View, so only generic view operations are available without a cast.
   */
  @NonNull
  public final View liveTimeMarker;

  /**
   * An AppCompatTextView rather than a TextView, unlike the other time texts.
   */
  @NonNull
  public final AppCompatTextView liveTimeText;

  @Nullable
  public final ImageButton minimizeButton;

  @NonNull
  public final ImageButton playPauseToggle;

  @NonNull
  public final ConstraintLayout playerRootView;

  @NonNull
  public final ReplayForwardImageButtonBinding replayButton15;

  @NonNull
  public final ReplayForwardImageButtonBinding replayButton60;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageButton showProfileAssetsButton;

  @NonNull
  public final TextView textViewTimeDuration;

  @NonNull
  public final TextView textViewTimeProgress;

  @NonNull
  public final TextView textViewTimeStart;

  @Nullable
  public final ImageButton toolbarButton;

  /**
   * Null until setLogosrc stores a value; getLogosrc returns it as is.
   */
  @Bindable
  protected String mLogosrc;

  /**
   * Read back by getViewmodel, and null until a view model is set.
   */
  @Bindable
  protected PlayerViewModel mViewmodel;

  protected PlayerControlWidgetsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar bufferIndicator, ImageButton castButton, ImageView channelLogo,
      TextView channelName, TextView channelSorter, ImageButton closeButton,
      ReplayForwardImageButtonBinding forwardButton15, ReplayForwardImageButtonBinding forwardButton60,
      ImageButton fullscreenButton, View liveTimeMarker, AppCompatTextView liveTimeText,
      ImageButton minimizeButton, ImageButton playPauseToggle, ConstraintLayout playerRootView,
      ReplayForwardImageButtonBinding replayButton15, ReplayForwardImageButtonBinding replayButton60,
      SeekBar seekBar, ImageButton showProfileAssetsButton, TextView textViewTimeDuration,
      TextView textViewTimeProgress, TextView textViewTimeStart, ImageButton toolbarButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bufferIndicator = bufferIndicator;
    this.castButton = castButton;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.channelSorter = channelSorter;
    this.closeButton = closeButton;
    this.forwardButton15 = forwardButton15;
    this.forwardButton60 = forwardButton60;
    this.fullscreenButton = fullscreenButton;
    this.liveTimeMarker = liveTimeMarker;
    this.liveTimeText = liveTimeText;
    this.minimizeButton = minimizeButton;
    this.playPauseToggle = playPauseToggle;
    this.playerRootView = playerRootView;
    this.replayButton15 = replayButton15;
    this.replayButton60 = replayButton60;
    this.seekBar = seekBar;
    this.showProfileAssetsButton = showProfileAssetsButton;
    this.textViewTimeDuration = textViewTimeDuration;
    this.textViewTimeProgress = textViewTimeProgress;
    this.textViewTimeStart = textViewTimeStart;
    this.toolbarButton = toolbarButton;
  }

  /**
   * Abstract here; getLogosrc only returns mLogosrc, which only a subclass can write, so what it
   * returns depends on that subclass's setter.
   */
  public abstract void setLogosrc(@Nullable String logosrc);

  @Nullable
  public String getLogosrc() {
    return mLogosrc;
  }

  public abstract void setViewmodel(@Nullable PlayerViewModel viewmodel);

  @Nullable
  public PlayerViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Returns the binding for the variant chosen by the inflater's resources; attachToRoot also adds
   * the inflated views to root.
   */
  @NonNull
  public static PlayerControlWidgetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player_control_widgets, root, attachToRoot);
  }
}
