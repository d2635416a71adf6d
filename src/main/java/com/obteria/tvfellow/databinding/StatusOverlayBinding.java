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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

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

  @NonNull
  public static StatusOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.status_overlay, root, attachToRoot);
  }
}
