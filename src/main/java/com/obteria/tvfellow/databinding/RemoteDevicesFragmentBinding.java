/*
 * Holds typed references to the device list views: root layout, search filter, list, pull to
 * refresh, button and toolbar. Instances come from inflate or bind, both of which go through
 * DataBindingUtil for remote_devices_fragment. Fields are final and set once in the constructor.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * The device list: no bound values, only the views with ids.
 */
public abstract class RemoteDevicesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final android.widget.EditText editTextSearchFilter;

  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * Only stores the views. The subclass maps them from the inflated tree and passes them in.
   */
  protected RemoteDevicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      android.widget.EditText editTextSearchFilter,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.editTextSearchFilter = editTextSearchFilter;
    this.fab = fab;
    this.programListRecyclerView = programListRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public static RemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot work as in LayoutInflater.inflate.
    return DataBindingUtil.inflate(inflater, R.layout.remote_devices_fragment, root, attachToRoot);
  }

  @Nullable
  public static RemoteDevicesFragmentBinding bind(@NonNull View view) {
    // Binds a view already inflated from remote_devices_fragment instead of inflating a new one.
    return DataBindingUtil.bind(view);
  }
}
