/*
 * Abstract binding for the widget_empty_1_1 layout, giving typed access to its outer LinearLayout
 * and inner ConstraintLayout. The layout has no variables, and callers get the concrete binding
 * through the static inflate or bind methods, both of which delegate to DataBindingUtil.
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

public abstract class WidgetEmpty11Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout selectorRoot;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout widgetRoot;

  protected WidgetEmpty11Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout selectorRoot,
      androidx.constraintlayout.widget.ConstraintLayout widgetRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectorRoot = selectorRoot;
    this.widgetRoot = widgetRoot;
  }

  @NonNull
  public static WidgetEmpty11Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates the layout and returns its binding; when attachToRoot is false the parent only
    // supplies layout parameters.
    return DataBindingUtil.inflate(inflater, R.layout.widget_empty_1_1, root, attachToRoot);
  }

  @Nullable
  public static WidgetEmpty11Binding bind(@NonNull View view) {
    // Returns the binding already tagged on this view if there is one, else builds one for the
    // layout the view came from.
    return DataBindingUtil.bind(view);
  }
}
