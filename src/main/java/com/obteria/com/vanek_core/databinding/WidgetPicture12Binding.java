/*
 * Holds the typed references of the widget_picture_1_2 layout and the static ways to obtain them.
 * Its fields and constructor match WidgetPicture11Binding; only the layout resource differs.
 * inflate passes R.layout.widget_picture_1_2 to DataBindingUtil, and bind wraps a view that is
 * already inflated. Each field is assigned once in the constructor from what the subclass cast out
 * of its bindings array. widgetBottomTextView and widgetFooterLayout are bindings of included
 * layouts rather than views.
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
 * A picture widget: the provider's images with a caption.
 */
public abstract class WidgetPicture12Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageSwitcher image;

  @NonNull
  public final android.widget.ProgressBar imageLoadingProgressbar;

  @NonNull
  public final android.widget.LinearLayout selectorRoot;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetFooterBinding widgetFooterLayout;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout widgetRoot;

  /**
   * WidgetPicture12BindingImpl passes 0 for _localFieldCount, so no observable field is tracked.
   */
  protected WidgetPicture12Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageSwitcher image,
      android.widget.ProgressBar imageLoadingProgressbar,
      android.widget.LinearLayout selectorRoot,
      com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView,
      com.obteria.com.vanek_core.databinding.WidgetFooterBinding widgetFooterLayout,
      androidx.constraintlayout.widget.ConstraintLayout widgetRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.imageLoadingProgressbar = imageLoadingProgressbar;
    this.selectorRoot = selectorRoot;
    this.widgetBottomTextView = widgetBottomTextView;
    this.widgetFooterLayout = widgetFooterLayout;
    this.widgetRoot = widgetRoot;
  }

  @NonNull
  public static WidgetPicture12Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.widget_picture_1_2, root, attachToRoot);
  }

  @Nullable
  public static WidgetPicture12Binding bind(@NonNull View view) {
    // The result is @Nullable, so callers must check it before reaching the fields.
    return DataBindingUtil.bind(view);
  }
}
