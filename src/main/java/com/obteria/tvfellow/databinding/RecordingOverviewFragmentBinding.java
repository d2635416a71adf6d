/*
 * Declares the typed view fields of the recorder list layout and its two bound values, fragment
 * and resource. The getters only read mFragment and mResource, so a subclass setter must store
 * into those fields. Callers get an instance from inflate and then set the values.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.utils.BaseInterface;

/**
 * The recorder's lists (layout recording_overview_fragment), used by the overview and by each
 * full list: the list under pull to refresh, its empty text, the overview's button for a manual
 * recording and the status overlay.
 */
public abstract class RecordingOverviewFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyViewText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView listRecyclerView;

  @NonNull
  public final StatusOverlayBinding statusOverlay;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected BaseInterface mFragment;

  @Bindable
  protected Resource<?> mResource;

  protected RecordingOverviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyViewText, FloatingActionButton fab, RecyclerView listRecyclerView, StatusOverlayBinding statusOverlay,
      SwipeRefreshLayout swipeRefreshLayout, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewText = emptyViewText;
    this.fab = fab;
    this.listRecyclerView = listRecyclerView;
    this.statusOverlay = statusOverlay;
    // Registers the overlay as contained in this binding, so the overlay's rebind requests go
    // through this binding.
    setContainedBinding(this.statusOverlay);
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  /**
   * In the Impl this marks the value dirty and schedules a rebind, and the overlay changes on the
   * next pass.
   */
  public abstract void setFragment(@Nullable BaseInterface fragment);

  @Nullable
  public BaseInterface getFragment() {
    return mFragment;
  }

  public abstract void setResource(@Nullable Resource<?> resource);

  @Nullable
  public Resource<?> getResource() {
    return mResource;
  }

  @NonNull
  public static RecordingOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot mean the same as in LayoutInflater.inflate. With a null root nothing
    // is attached.
    return DataBindingUtil.inflate(inflater, R.layout.recording_overview_fragment, root, attachToRoot);
  }
}
