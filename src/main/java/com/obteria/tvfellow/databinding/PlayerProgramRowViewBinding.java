/*
 * Declares the views and the two variables, programEntry and channel, of the
 * player_program_row_view layout. DataBindingUtil.inflate creates the concrete subclass that
 * implements the setters. The getters return the stored fields, which stay null until set.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.tvfellow.R;

public abstract class PlayerProgramRowViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView currentPlayingChannelIndicator;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView programOverviewImageBackground;

  @NonNull
  public final TextView programOverviewTextName;

  @NonNull
  public final TextView time;

  /**
   * Of type ProgramEntry.Epg; the subclass reads its name, formatted times and duration in its
   * binding pass.
   */
  @Bindable
  protected ProgramEntry.Epg mProgramEntry;

  /**
   * Returned by getChannel; the subclass's setter only stores it and schedules no rebind.
   */
  @Bindable
  protected ChannelData mChannel;

  protected PlayerProgramRowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView currentPlayingChannelIndicator, TextView duration,
      ImageView programOverviewImageBackground, TextView programOverviewTextName, TextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentPlayingChannelIndicator = currentPlayingChannelIndicator;
    this.duration = duration;
    this.programOverviewImageBackground = programOverviewImageBackground;
    this.programOverviewTextName = programOverviewTextName;
    this.time = time;
  }

  public abstract void setProgramEntry(@Nullable ProgramEntry.Epg programEntry);

  @Nullable
  public ProgramEntry.Epg getProgramEntry() {
    return mProgramEntry;
  }

  public abstract void setChannel(@Nullable ChannelData channel);

  @Nullable
  public ChannelData getChannel() {
    return mChannel;
  }

  /**
   * Set programEntry after inflating; the texts update on the next binding pass, or at once
   * through executePendingBindings.
   */
  @NonNull
  public static PlayerProgramRowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.player_program_row_view, root, attachToRoot);
  }
}
