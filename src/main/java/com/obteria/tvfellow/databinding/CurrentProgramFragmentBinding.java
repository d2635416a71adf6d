/*
 * Abstract binding for the current_program_fragment layout. It holds the swipe-to-refresh
 * container, the program list RecyclerView and the included status overlay binding, plus two
 * bindable values: a CurrentProgramFragment and a Resource. The concrete subclass forwards both
 * values to the overlay. Get a binding through inflate, then set the fragment and the resource.
 * The getters return the last values set, or null before that.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.player.CurrentProgramFragment;

public abstract class CurrentProgramFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView programListRecyclerView;

  @NonNull
  public final StatusOverlayBinding statusOverlay;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @Bindable
  protected CurrentProgramFragment mFragment;

  /**
   * Raw Resource type, so no particular payload type is fixed here.
   */
  @Bindable
  protected Resource mResource;

  protected CurrentProgramFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView programListRecyclerView,
      StatusOverlayBinding statusOverlay, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programListRecyclerView = programListRecyclerView;
    this.statusOverlay = statusOverlay;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * The concrete class stores the fragment and passes it on to the status overlay on the next
   * bind.
   */
  public abstract void setFragment(@Nullable CurrentProgramFragment fragment);

  @Nullable
  public CurrentProgramFragment getFragment() {
    return mFragment;
  }

  /**
   * Like setFragment, a new value reaches the overlay only on the next bind pass.
   */
  public abstract void setResource(@Nullable Resource resource);

  @Nullable
  public Resource getResource() {
    return mResource;
  }

  @NonNull
  public static CurrentProgramFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil chooses the concrete class. root and attachToRoot follow LayoutInflater
    // rules.
    return DataBindingUtil.inflate(inflater, R.layout.current_program_fragment, root, attachToRoot);
  }
}
