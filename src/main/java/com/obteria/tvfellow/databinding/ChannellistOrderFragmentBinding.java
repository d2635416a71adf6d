/*
 * Abstract data binding for the channellist_order_fragment layout. The inflated view tree's
 * RecyclerView, coordinator root, floating action button, toolbar and included status overlay
 * binding arrive once through the constructor and stay as final fields. One bindable
 * ObservableBoolean, showProgressOverlay, is stored here for the concrete subclass, which turns it
 * into the overlay's visibility. Callers get an instance through inflate and then set that boolean
 * to show or hide the overlay.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

public abstract class ChannellistOrderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView channellistRecyclerView;

  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  /**
   * This is a nested binding for an included layout, not a plain view. Its root view is what gets
   * shown or hidden, and its own bindings run in the same pass as this one's.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * Only the subclass setter assigns this, and it also registers for the observable's change
   * callbacks. It is null until a caller sets it.
   */
  @Bindable
  protected androidx.databinding.ObservableBoolean mShowProgressOverlay;

  protected ChannellistOrderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView channellistRecyclerView, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout, com.google.android.material.floatingactionbutton.FloatingActionButton fab, com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channellistRecyclerView = channellistRecyclerView;
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.fab = fab;
    this.statusOverlay = statusOverlay;
    this.toolbar = toolbar;
  }

  /**
   * The concrete binding watches the ObservableBoolean it is given, so later set() calls on that
   * object redraw the view without calling this method again.
   */
  public abstract void setShowProgressOverlay(@Nullable androidx.databinding.ObservableBoolean showProgressOverlay);

  @Nullable
  public androidx.databinding.ObservableBoolean getShowProgressOverlay() {
    return mShowProgressOverlay;
  }

  @NonNull
  public static ChannellistOrderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot mean what they mean for LayoutInflater. Passing attachToRoot false
    // lets a fragment return the root view itself.
    return DataBindingUtil.inflate(inflater, R.layout.channellist_order_fragment, root, attachToRoot);
  }

}
