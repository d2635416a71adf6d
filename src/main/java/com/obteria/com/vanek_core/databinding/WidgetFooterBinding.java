/*
 * Abstract binding for the widget_footer layout, exposing an ImageView and its FrameLayout root.
 * It has no variables, so it only offers typed view access, with inflate and bind delegating to
 * DataBindingUtil.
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
 * The strip behind a widget's bottom texts; widgetFooter holds an image mask.
 */
public abstract class WidgetFooterBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView widgetFooter;

  @NonNull
  public final android.widget.FrameLayout widgetFooterRoot;

  protected WidgetFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView widgetFooter,
      android.widget.FrameLayout widgetFooterRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.widgetFooter = widgetFooter;
    this.widgetFooterRoot = widgetFooterRoot;
  }

  /**
   * Inflates widget_footer on its own; inside the EPG widgets the same layout comes in as an
   * include.
   */
  @NonNull
  public static WidgetFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.widget_footer, root, attachToRoot);
  }

  @Nullable
  public static WidgetFooterBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
