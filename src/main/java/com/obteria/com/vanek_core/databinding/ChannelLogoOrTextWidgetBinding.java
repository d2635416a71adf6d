package com.obteria.com.vanek_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

/**
 * A channel's logo, or its name where the logo is missing or fails to load (layout
 * channel_logo_or_text_widget).
 */
public abstract class ChannelLogoOrTextWidgetBinding extends ViewDataBinding {
  @NonNull
  public final ImageView programOverviewImageChannel;

  @NonNull
  public final FrameLayout programOverviewLogoLayout;

  @NonNull
  public final TextView programOverviewTextChannel;

  @Bindable
  protected String mLogosrc;

  @Bindable
  protected String mChanneltext;

  @Bindable
  protected ImageView.ScaleType mScaleTypeValue;

  protected ChannelLogoOrTextWidgetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView programOverviewImageChannel, FrameLayout programOverviewLogoLayout,
      TextView programOverviewTextChannel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programOverviewImageChannel = programOverviewImageChannel;
    this.programOverviewLogoLayout = programOverviewLogoLayout;
    this.programOverviewTextChannel = programOverviewTextChannel;
  }

  public abstract void setLogosrc(@Nullable String logosrc);

  @Nullable
  public String getLogosrc() {
    return mLogosrc;
  }

  public abstract void setChanneltext(@Nullable String channeltext);

  @Nullable
  public String getChanneltext() {
    return mChanneltext;
  }

  public abstract void setScaleTypeValue(@Nullable ImageView.ScaleType scaleTypeValue);

  @Nullable
  public ImageView.ScaleType getScaleTypeValue() {
    return mScaleTypeValue;
  }

  @NonNull
  public static ChannelLogoOrTextWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.channel_logo_or_text_widget, root, attachToRoot);
  }
}
