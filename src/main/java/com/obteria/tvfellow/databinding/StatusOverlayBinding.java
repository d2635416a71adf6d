/*
 * Declares the overlay's five views and its three bound values. Each value is held in a protected
 * field that a subclass setter fills and a getter here returns. Instances come from inflate, which
 * builds status_overlay, or from bind, which attaches a binding to a view already in place.
 * Setting values through the abstract setters is what drives the overlay's display.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.utils.BaseInterface;

/**
 * The status overlay a screen includes over its content (layout status_overlay): a progress bar
 * while its resource loads, the error text and Retry when it failed.
 */
public abstract class StatusOverlayBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton deleteConnectionButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final AppCompatButton retryButton;

  /**
   * Null until setResource is called; the subclass also observes it for status changes.
   */
  @Bindable
  protected Resource<?> mResource;

  /**
   * The target of Retry; while it is null, the subclass keeps Retry hidden.
   */
  @Bindable
  protected BaseInterface mFragment;

  @Bindable
  protected ObservableBoolean mShowProgressOverlay;

  /**
   * _localFieldCount reserves the observer slots the subclass registers for resource and
   * showProgressOverlay.
   */
  protected StatusOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton deleteConnectionButton, TextView errorText, ProgressBar progressBar,
      FrameLayout progressContainer, AppCompatButton retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteConnectionButton = deleteConnectionButton;
    this.errorText = errorText;
    this.progressBar = progressBar;
    this.progressContainer = progressContainer;
    this.retryButton = retryButton;
  }

  public abstract void setResource(@Nullable Resource<?> resource);

  @Nullable
  public Resource<?> getResource() {
    return mResource;
  }

  public abstract void setFragment(@Nullable BaseInterface fragment);

  @Nullable
  public BaseInterface getFragment() {
    return mFragment;
  }

  public abstract void setShowProgressOverlay(@Nullable ObservableBoolean showProgressOverlay);

  @Nullable
  public ObservableBoolean getShowProgressOverlay() {
    return mShowProgressOverlay;
  }

  @NonNull
  public static StatusOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Creates a new overlay tree; attachToRoot decides whether it is added to root.
    return DataBindingUtil.inflate(inflater, R.layout.status_overlay, root, attachToRoot);
  }

  @NonNull
  public static StatusOverlayBinding bind(@NonNull View view) {
    // Looks up a binding for an existing view with the default binding component. The cast assumes
    // the view's layout is status_overlay.
    return (StatusOverlayBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.status_overlay);
  }
}
