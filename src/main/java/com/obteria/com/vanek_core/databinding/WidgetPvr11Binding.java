/*
 * Holds the typed references of the widget_pvr_1_1 layout: the RecyclerView list, the two root
 * containers and the included bottom text binding. inflate passes R.layout.widget_pvr_1_1 to
 * DataBindingUtil, and bind wraps a view that is already inflated. The constructor stores what the
 * subclass cast out of its bindings array, so each field is set once and stays final.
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
 * A PVR widget: a list of recordings and their count.
 */
public abstract class WidgetPvr11Binding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView list;

  @NonNull
  public final android.widget.LinearLayout selectorRoot;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout widgetRoot;

  /**
   * WidgetPvr11BindingImpl passes 0 for _localFieldCount because it observes no fields.
   */
  protected WidgetPvr11Binding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView list,
      android.widget.LinearLayout selectorRoot,
      com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView,
      androidx.constraintlayout.widget.ConstraintLayout widgetRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.selectorRoot = selectorRoot;
    this.widgetBottomTextView = widgetBottomTextView;
    this.widgetRoot = widgetRoot;
  }

  @NonNull
  public static WidgetPvr11Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.widget_pvr_1_1, root, attachToRoot);
  }

  @Nullable
  public static WidgetPvr11Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
