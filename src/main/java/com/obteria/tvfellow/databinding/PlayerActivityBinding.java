/*
 * Exposes the views of the player activity layout as final fields and inflates that layout through
 * DataBindingUtil, which builds the concrete subclass that passes the views it found into the
 * protected constructor. The layout declares no variables, so there are no setters or getters.
 * Callers work with the fields directly, for example to place content into the frames.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obteria.tvfellow.R;

public abstract class PlayerActivityBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout navigationview;

  @NonNull
  public final FrameLayout playerSiblingView;

  @NonNull
  public final FrameLayout playerView;

  @NonNull
  public final ConstraintLayout rootActivityPlayer;

  @NonNull
  public final FrameLayout secondView;

  protected PlayerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, FrameLayout navigationview, FrameLayout playerSiblingView,
      FrameLayout playerView, ConstraintLayout rootActivityPlayer, FrameLayout secondView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.navigationview = navigationview;
    this.playerSiblingView = playerSiblingView;
    this.playerView = playerView;
    this.rootActivityPlayer = rootActivityPlayer;
    this.secondView = secondView;
  }

  /**
   * Returns the binding whose root is the inflated layout; when attachToRoot is true the new views
   * are also added to root.
   */
  @NonNull
  public static PlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player_activity, root, attachToRoot);
  }
}
