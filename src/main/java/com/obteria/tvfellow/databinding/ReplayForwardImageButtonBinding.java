/*
 * Declares the seek button binding. The root view is the button itself, so no view fields are
 * exposed, only the three bound values seekValue, viewmodel and visibilityModifier with their
 * getters.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;

public abstract class ReplayForwardImageButtonBinding extends ViewDataBinding {
  /**
   * Boxed so it can be unset; the Impl reads null as 0.
   */
  @Bindable
  protected Integer mSeekValue;

  @Bindable
  protected PlayerViewModel mViewmodel;

  /**
   * The Impl passes this value straight to setVisibility, so it must be one of View's visibility
   * constants.
   */
  @Bindable
  protected Integer mVisibilityModifier;

  protected ReplayForwardImageButtonBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setSeekValue(@Nullable Integer seekValue);

  @Nullable
  public Integer getSeekValue() {
    return mSeekValue;
  }

  public abstract void setViewmodel(@Nullable PlayerViewModel viewmodel);

  @Nullable
  public PlayerViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setVisibilityModifier(@Nullable Integer visibilityModifier);

  @Nullable
  public Integer getVisibilityModifier() {
    return mVisibilityModifier;
  }

  @NonNull
  public static ReplayForwardImageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.replay_forward_image_button, root, attachToRoot);
  }
}
