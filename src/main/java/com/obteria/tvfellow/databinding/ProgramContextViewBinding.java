/*
 * Declares the seven buttons of the context-action panel and its two bindable variables, a click
 * listener and an action-visibility object. Callers get an instance from inflate or bind and then
 * set both variables. The subclass's setters store each value and schedule a rebind that applies
 * visibility and click handlers to the buttons. The getters return whatever was last set, which is
 * null before the first set.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.utils.ContextActionVisibility;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog;

/**
 * The context actions of a programme or recording (layout program_context_view): one button per
 * action, shown as actionVisibility decides, each calling its clickListener method.
 */
public abstract class ProgramContextViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout linearRootContainer;

  @NonNull
  public final AppCompatButton textViewDelete;

  @NonNull
  public final AppCompatButton textViewDetails;

  @NonNull
  public final AppCompatButton textViewRecord;

  @NonNull
  public final AppCompatButton textViewResume;

  @NonNull
  public final AppCompatButton textViewSeriesRecord;

  @NonNull
  public final AppCompatButton textViewWatch;

  @NonNull
  public final AppCompatButton textViewWatchChannel;

  /**
   * Read by the subclass when it rebinds; it is protected so the subclass's setter can write it.
   */
  @Bindable
  protected ProgramContextActionDialog.ClickListener mClickListener;

  /**
   * Supplies one visibility value per button each time the subclass rebinds.
   */
  @Bindable
  protected ContextActionVisibility mActionVisibility;

  protected ProgramContextViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout linearRootContainer, AppCompatButton textViewDelete,
      AppCompatButton textViewDetails, AppCompatButton textViewRecord,
      AppCompatButton textViewResume, AppCompatButton textViewSeriesRecord,
      AppCompatButton textViewWatch, AppCompatButton textViewWatchChannel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linearRootContainer = linearRootContainer;
    this.textViewDelete = textViewDelete;
    this.textViewDetails = textViewDetails;
    this.textViewRecord = textViewRecord;
    this.textViewResume = textViewResume;
    this.textViewSeriesRecord = textViewSeriesRecord;
    this.textViewWatch = textViewWatch;
    this.textViewWatchChannel = textViewWatchChannel;
  }

  /**
   * Implemented by the subclass, which also sends a property-change notice for this variable.
   */
  public abstract void setClickListener(@Nullable ProgramContextActionDialog.ClickListener clickListener);

  @Nullable
  public ProgramContextActionDialog.ClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setActionVisibility(@Nullable ContextActionVisibility actionVisibility);

  @Nullable
  public ContextActionVisibility getActionVisibility() {
    return mActionVisibility;
  }

  /**
   * With attachToRoot false, root only lends layout parameters and the returned binding's root
   * stays detached, as with LayoutInflater.
   */
  @NonNull
  public static ProgramContextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.program_context_view, root, attachToRoot);
  }

  /**
   * Wraps a view that was already inflated from program_context_view, such as one sitting inside a
   * larger layout.
   */
  @NonNull
  public static ProgramContextViewBinding bind(@NonNull View view) {
    return (ProgramContextViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.program_context_view);
  }
}
