/*
 * Holds references to the four views of a recording row and wraps an already inflated row view
 * through bind. Content reaches the row by writing to these views directly, because the row has no
 * bound variables.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * A row of the recordings list beside the player (layout player_recording_entry_view).
 */
public abstract class PlayerRecordingEntryViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView currentPlayingChannelIndicator;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView programOverviewTextName;

  @NonNull
  public final TextView programOverviewTextStartTime;

  /**
   * Stores the four view references after the base class has taken the root and the number of
   * observed fields.
   */
  protected PlayerRecordingEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView currentPlayingChannelIndicator, ImageView imageView,
      TextView programOverviewTextName, TextView programOverviewTextStartTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentPlayingChannelIndicator = currentPlayingChannelIndicator;
    this.imageView = imageView;
    this.programOverviewTextName = programOverviewTextName;
    this.programOverviewTextStartTime = programOverviewTextStartTime;
  }

  @NonNull
  public static PlayerRecordingEntryViewBinding bind(@NonNull View view) {
    // Uses the default binding component, and the cast assumes the view was inflated from
    // player_recording_entry_view.
    return (PlayerRecordingEntryViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.player_recording_entry_view);
  }
}
