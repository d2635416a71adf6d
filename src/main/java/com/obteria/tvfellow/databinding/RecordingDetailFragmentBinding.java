/*
 * Exposes the recording detail screen's views, two included bindings and one bindable view model,
 * of the same ProgramDetailViewModel type the programme detail uses. Unlike that binding, the
 * header image is a plain ImageView instead of an ImageSwitcher and there is no detail container
 * field. The other fields match by name. The logo widget and the context-action panel are
 * registered as contained bindings, so their rebind requests go through this binding. Instances
 * come from inflate, and a subclass must implement setViewmodel.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.tvfellow.R;

/**
 * A recording's detail (layout recording_detail_fragment): image under a collapsing toolbar,
 * channel logo, name, subname, start, short info, the context actions and the description.
 */
public abstract class RecordingDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView channelNoPermissionsText;

  /**
   * Binding of the included logo-or-text widget; callers reach its views and variables through it.
   */
  @NonNull
  public final ChannelLogoOrTextWidgetBinding channelTextOrLogo;

  /**
   * Binding of the included action panel; its click listener and visibility are set through this
   * reference.
   */
  @NonNull
  public final ProgramContextViewBinding contextActionView;

  @NonNull
  public final CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final TextView fskInfo;

  @NonNull
  public final CollapsingToolbarLayout mainCollapsingToolbar;

  @NonNull
  public final TextView programDescriptionHeader;

  /**
   * A plain ImageView here, so image code written for the programme detail's ImageSwitcher does
   * not carry over unchanged.
   */
  @NonNull
  public final ImageView programImageView;

  @NonNull
  public final TextView programInfoShort;

  @NonNull
  public final TextView programName;

  @NonNull
  public final TextView programShortDescription;

  @NonNull
  public final TextView programSubname;

  @NonNull
  public final TextView textViewStartTime;

  @NonNull
  public final Toolbar toolbar;

  /**
   * view, view3 and view4 are plain View references; nothing in this binding sets anything on
   * them.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  /**
   * Kept for the subclass's rebind and null until setViewmodel is first called.
   */
  @Bindable
  protected ProgramDetailViewModel mViewmodel;

  protected RecordingDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView channelNoPermissionsText,
      ChannelLogoOrTextWidgetBinding channelTextOrLogo, ProgramContextViewBinding contextActionView,
      CoordinatorLayout coordinatorRootLayout, TextView fskInfo,
      CollapsingToolbarLayout mainCollapsingToolbar, TextView programDescriptionHeader,
      ImageView programImageView, TextView programInfoShort, TextView programName,
      TextView programShortDescription, TextView programSubname, TextView textViewStartTime,
      Toolbar toolbar, View view, View view3, View view4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.channelNoPermissionsText = channelNoPermissionsText;
    this.channelTextOrLogo = channelTextOrLogo;
    // Must follow the field assignment, since it registers the stored binding; doing this for both
    // includes sends their rebind requests up to this binding.
    setContainedBinding(this.channelTextOrLogo);
    this.contextActionView = contextActionView;
    setContainedBinding(this.contextActionView);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.fskInfo = fskInfo;
    this.mainCollapsingToolbar = mainCollapsingToolbar;
    this.programDescriptionHeader = programDescriptionHeader;
    this.programImageView = programImageView;
    this.programInfoShort = programInfoShort;
    this.programName = programName;
    this.programShortDescription = programShortDescription;
    this.programSubname = programSubname;
    this.textViewStartTime = textViewStartTime;
    this.toolbar = toolbar;
    this.view = view;
    this.view3 = view3;
    this.view4 = view4;
  }

  /**
   * Left to the subclass, which decides how the view model's values reach these views.
   */
  public abstract void setViewmodel(@Nullable ProgramDetailViewModel viewmodel);

  @Nullable
  public ProgramDetailViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static RecordingDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Returns the binding DataBindingUtil creates for recording_detail_fragment; with attachToRoot
    // false, root only lends layout parameters.
    return DataBindingUtil.inflate(inflater, R.layout.recording_detail_fragment, root, attachToRoot);
  }
}
