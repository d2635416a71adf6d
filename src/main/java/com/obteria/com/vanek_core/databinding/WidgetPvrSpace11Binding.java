/*
 * Holds the typed references of the widget_pvr_space_1_1 layout. These are three progress bars,
 * two label-and-value pairs of text views, the two root containers and the included bottom text
 * binding. inflate passes R.layout.widget_pvr_space_1_1 to DataBindingUtil, and bind wraps a view
 * that is already inflated. The constructor stores what the subclass cast out of its bindings
 * array, so each field is set once and stays final.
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
 * The recorder space widget: used, scheduled and free space.
 */
public abstract class WidgetPvrSpace11Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView freeLabel;

  @NonNull
  public final android.widget.TextView freeValue;

  @NonNull
  public final android.widget.ProgressBar pvrProgressFree;

  @NonNull
  public final android.widget.ProgressBar pvrProgressUsed;

  /**
   * The field name matches the view id pvr_prorgess_planed that the subclass maps to it.
   */
  @NonNull
  public final android.widget.ProgressBar pvrProrgessPlaned;

  @NonNull
  public final android.widget.TextView scheduledLabel;

  @NonNull
  public final android.widget.TextView scheduledValue;

  @NonNull
  public final android.widget.LinearLayout selectorRoot;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout widgetRoot;

  /**
   * The parameters run alphabetically, not in layout order; the subclass casts each one from the
   * slot that belongs to it.
   */
  protected WidgetPvrSpace11Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView freeLabel,
      android.widget.TextView freeValue,
      android.widget.ProgressBar pvrProgressFree,
      android.widget.ProgressBar pvrProgressUsed,
      android.widget.ProgressBar pvrProrgessPlaned,
      android.widget.TextView scheduledLabel,
      android.widget.TextView scheduledValue,
      android.widget.LinearLayout selectorRoot,
      com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView,
      androidx.constraintlayout.widget.ConstraintLayout widgetRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.freeLabel = freeLabel;
    this.freeValue = freeValue;
    this.pvrProgressFree = pvrProgressFree;
    this.pvrProgressUsed = pvrProgressUsed;
    this.pvrProrgessPlaned = pvrProrgessPlaned;
    this.scheduledLabel = scheduledLabel;
    this.scheduledValue = scheduledValue;
    this.selectorRoot = selectorRoot;
    this.widgetBottomTextView = widgetBottomTextView;
    this.widgetRoot = widgetRoot;
  }

  @NonNull
  public static WidgetPvrSpace11Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, a non-null root only lends layout parameters and the caller adds
    // the view itself.
    return DataBindingUtil.inflate(inflater, R.layout.widget_pvr_space_1_1, root, attachToRoot);
  }

  @Nullable
  public static WidgetPvrSpace11Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
