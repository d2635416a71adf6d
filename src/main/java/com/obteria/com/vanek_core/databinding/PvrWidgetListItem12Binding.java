/*
 * Declares the title and time text views and the programEntry and timeWithDate variables of the
 * 1_2 PVR list-item layout, with the setters left abstract for the generated implementation.
 * Instances come from inflate or bind through DataBindingUtil. Setting programEntry then fills the
 * title with the entry's name and the time with its start, and timeWithDate chooses whether that
 * start includes the date.
 */
package com.obteria.com.vanek_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

/**
 * A recording in a PVR widget's list: its name and start.
 */
public abstract class PvrWidgetListItem12Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView time;

  @NonNull
  public final android.widget.TextView title;

  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mProgramEntry;

  /**
   * Defaults to false, so until it is set the time view shows getStartTimeFormatted().
   */
  @Bindable
  protected boolean mTimeWithDate;

  protected PvrWidgetListItem12Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView time,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.time = time;
    this.title = title;
  }

  public abstract void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry);

  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getProgramEntry() {
    return mProgramEntry;
  }

  public abstract void setTimeWithDate(boolean timeWithDate);

  public boolean getTimeWithDate() {
    return mTimeWithDate;
  }

  @NonNull
  public static PvrWidgetListItem12Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the pvr_widget_list_item_1_2 layout; the other two list-item bindings differ from this
    // one only in their layout.
    return DataBindingUtil.inflate(inflater, R.layout.pvr_widget_list_item_1_2, root, attachToRoot);
  }

  @Nullable
  public static PvrWidgetListItem12Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
