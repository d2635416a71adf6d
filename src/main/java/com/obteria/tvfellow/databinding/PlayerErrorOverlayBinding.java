/*
 * Declares the error overlay's close button, error text and retry button, and its two variables,
 * viewmodel and paretalControlError, for the player_error_overlay layout. The concrete subclass
 * implements both setters, while the getters return the stored fields, which stay null until set.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;

public abstract class PlayerErrorOverlayBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button retryButton;

  @Bindable
  protected PlayerViewModel mViewmodel;

  /**
   * The field, the setter and the BR id compared in the subclass's setVariable share this
   * spelling; renaming one alone breaks that dispatch.
   */
  @Bindable
  protected String mParetalControlError;

  protected PlayerErrorOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton closeButton, TextView errorText, Button retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.errorText = errorText;
    this.retryButton = retryButton;
  }

  public abstract void setViewmodel(@Nullable PlayerViewModel viewmodel);

  @Nullable
  public PlayerViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setParetalControlError(@Nullable String paretalControlError);

  @Nullable
  public String getParetalControlError() {
    return mParetalControlError;
  }

  /**
   * Inflates the overlay on its own; the player layout instead creates this binding through its
   * include.
   */
  @NonNull
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player_error_overlay, root, attachToRoot);
  }
}
