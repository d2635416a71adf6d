/*
 * Gives typed inflate and bind entry points for the value_selection_view layout, which declares no
 * variables and exposes no views as fields; both calls go through DataBindingUtil and return the
 * generated implementation.
 */
package com.obteria.com.vanek_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public abstract class ValueSelectionViewBinding extends ViewDataBinding {
  protected ValueSelectionViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ValueSelectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.value_selection_view, root, attachToRoot);
  }

  @Nullable
  public static ValueSelectionViewBinding bind(@NonNull View view) {
    // Returns the binding already attached to the view if there is one.
    return DataBindingUtil.bind(view);
  }
}
