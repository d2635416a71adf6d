/*
 * Holds typed references to the settings list screen's views and to the binding of its included
 * status overlay, all set once through the protected constructor. The static inflate creates the
 * whole tree from settings_fragment through DataBindingUtil.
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

public abstract class SettingsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView settingsList;

  /**
   * A nested binding rather than a view: the overlay has its own bound values and setters,
   * declared in StatusOverlayBinding.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  protected SettingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout, androidx.recyclerview.widget.RecyclerView settingsList, com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay, androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.settingsList = settingsList;
    this.statusOverlay = statusOverlay;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The included overlay is inflated and bound along with the screen's own views.
    return DataBindingUtil.inflate(inflater, R.layout.settings_fragment, root, attachToRoot);
  }

}
