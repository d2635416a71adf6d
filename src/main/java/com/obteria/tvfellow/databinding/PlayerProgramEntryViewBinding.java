/*
 * Declares the views of the player_program_entry_view layout: the included
 * ChannelLogoOrTextWidgetBinding from the core module, an indicator image and three text views.
 * The layout has no variables, so there are no setters or getters, and code fills the views
 * through these fields after inflating.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding;
import com.obteria.tvfellow.R;

public abstract class PlayerProgramEntryViewBinding extends ViewDataBinding {
  /**
   * A nested binding whose layout resource comes from the core module's R class, as the subclass's
   * include table shows.
   */
  @NonNull
  public final ChannelLogoOrTextWidgetBinding channelTextOrLogo;

  @NonNull
  public final ImageView currentPlayingChannelIndicator;

  @NonNull
  public final TextView programOverviewTextChannelSorter;

  @NonNull
  public final TextView programOverviewTextName;

  @NonNull
  public final TextView programOverviewTextStartTime;

  protected PlayerProgramEntryViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ChannelLogoOrTextWidgetBinding channelTextOrLogo,
      ImageView currentPlayingChannelIndicator, TextView programOverviewTextChannelSorter,
      TextView programOverviewTextName, TextView programOverviewTextStartTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelTextOrLogo = channelTextOrLogo;
    this.currentPlayingChannelIndicator = currentPlayingChannelIndicator;
    this.programOverviewTextChannelSorter = programOverviewTextChannelSorter;
    this.programOverviewTextName = programOverviewTextName;
    this.programOverviewTextStartTime = programOverviewTextStartTime;
  }

  /**
   * Returns the concrete binding with the included child already linked and scheduled for its
   * first pass.
   */
  @NonNull
  public static PlayerProgramEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player_program_entry_view, root, attachToRoot);
  }
}
