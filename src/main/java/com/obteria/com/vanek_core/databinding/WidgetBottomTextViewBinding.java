/*
 * Exposes the two text views and the root linear layout of the widget_bottom_text_view layout as
 * typed fields, with inflate and bind entry points through DataBindingUtil. The layout has no
 * variables, so callers set the texts directly on upperText and bottomText.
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

/**
 * The two text lines at the bottom of a widget.
 */
public abstract class WidgetBottomTextViewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView bottomText;

  @NonNull
  public final android.widget.TextView upperText;

  /**
   * Index 0 of the mapped views, which is the layout's root.
   */
  @NonNull
  public final android.widget.LinearLayout widgetBottomTextRoot;

  protected WidgetBottomTextViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView bottomText,
      android.widget.TextView upperText,
      android.widget.LinearLayout widgetBottomTextRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomText = bottomText;
    this.upperText = upperText;
    this.widgetBottomTextRoot = widgetBottomTextRoot;
  }

  @NonNull
  public static WidgetBottomTextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.widget_bottom_text_view, root, attachToRoot);
  }

  @Nullable
  public static WidgetBottomTextViewBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
