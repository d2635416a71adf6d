/*
 * Declares the player layout's views and its one variable, viewmodel: the video surface, preview
 * thumbnail, equalizer, widget container and the included error overlay binding.
 * DataBindingUtil.inflate builds the concrete subclass that implements setViewmodel. getViewmodel
 * returns the last value stored by that setter, or null before any call.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.player.EqualizerView;
import com.visualon.OSMPUtils.voSurfaceView;

public abstract class PlayerBinding extends ViewDataBinding {
  @NonNull
  public final EqualizerView equalizer;

  /**
   * A nested binding rather than a view; the overlay's views and variables are reached through it.
   */
  @NonNull
  public final PlayerErrorOverlayBinding playerErrorOverlay;

  @NonNull
  public final ImageView previewThumbnail;

  @NonNull
  public final voSurfaceView svMain;

  @NonNull
  public final FrameLayout widgetContainer;

  /**
   * Written only by the subclass's setViewmodel, which is why it is protected.
   */
  @Bindable
  protected PlayerViewModel mViewmodel;

  protected PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EqualizerView equalizer, PlayerErrorOverlayBinding playerErrorOverlay,
      ImageView previewThumbnail, voSurfaceView svMain, FrameLayout widgetContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.equalizer = equalizer;
    this.playerErrorOverlay = playerErrorOverlay;
    this.previewThumbnail = previewThumbnail;
    this.svMain = svMain;
    this.widgetContainer = widgetContainer;
  }

  public abstract void setViewmodel(@Nullable PlayerViewModel viewmodel);

  @Nullable
  public PlayerViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * The returned binding has not run its first pass yet; that happens on the scheduled rebind or
   * on an explicit executePendingBindings call.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player, root, attachToRoot);
  }
}
