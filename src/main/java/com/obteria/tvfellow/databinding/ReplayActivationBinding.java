/*
 * Declares the replay activation row: a switch and the rights value it is bound to. The subclass
 * setter stores into mRights, which getRights returns.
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

import com.obteria.tvfellow.R;

public abstract class ReplayActivationBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Switch replayActivationSwitch;

  @Bindable
  protected com.obteria.com.vanek_core.model.rights.Rights mRights;

  protected ReplayActivationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Switch replayActivationSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.replayActivationSwitch = replayActivationSwitch;
  }

  /**
   * The Impl marks rights dirty here and updates the switch and state text on the next binding
   * pass.
   */
  public abstract void setRights(@Nullable com.obteria.com.vanek_core.model.rights.Rights rights);

  @Nullable
  public com.obteria.com.vanek_core.model.rights.Rights getRights() {
    return mRights;
  }

  @NonNull
  public static ReplayActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot behave as in LayoutInflater.inflate.
    return DataBindingUtil.inflate(inflater, R.layout.replay_activation, root, attachToRoot);
  }

}
