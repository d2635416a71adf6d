/*
 * Declares the typed view handles and bindable variables of the channel logo-or-text layout,
 * leaving the setters abstract for the generated implementation. Callers get an instance through
 * inflate or bind, both of which go through DataBindingUtil and the merged mapper. They then set
 * logosrc, channeltext and scaleTypeValue, and the implementation writes these into the three
 * views on its next binding pass.
 */
package com.obteria.com.vanek_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

/**
 * A channel's logo, or its name where there is no logo (variables logosrc, channeltext).
 */
public abstract class ChannelLogoOrTextWidgetBinding extends ViewDataBinding {
  /**
   * The logo image; its source and scale type come from logosrc and scaleTypeValue.
   */
  @NonNull
  public final android.widget.ImageView programOverviewImageChannel;

  /**
   * The layout's outer frame, which holds both the logo image and the text.
   */
  @NonNull
  public final android.widget.FrameLayout programOverviewLogoLayout;

  @NonNull
  public final android.widget.TextView programOverviewTextChannel;

  /**
   * These backing fields are read by the getters here and written only by the implementation's
   * setters.
   */
  @Bindable
  protected java.lang.String mChanneltext;

  @Bindable
  protected java.lang.String mLogosrc;

  @Bindable
  protected android.widget.ImageView.ScaleType mScaleTypeValue;

  protected ChannelLogoOrTextWidgetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView programOverviewImageChannel,
      android.widget.FrameLayout programOverviewLogoLayout,
      android.widget.TextView programOverviewTextChannel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programOverviewImageChannel = programOverviewImageChannel;
    this.programOverviewLogoLayout = programOverviewLogoLayout;
    this.programOverviewTextChannel = programOverviewTextChannel;
  }

  /**
   * Implemented to store the value, mark it dirty and schedule a rebind; the getter returns the
   * stored value at once, before the views have been updated.
   */
  public abstract void setChanneltext(@Nullable java.lang.String channeltext);

  @Nullable
  public java.lang.String getChanneltext() {
    return mChanneltext;
  }

  public abstract void setLogosrc(@Nullable java.lang.String logosrc);

  @Nullable
  public java.lang.String getLogosrc() {
    return mLogosrc;
  }

  public abstract void setScaleTypeValue(@Nullable android.widget.ImageView.ScaleType scaleTypeValue);

  @Nullable
  public android.widget.ImageView.ScaleType getScaleTypeValue() {
    return mScaleTypeValue;
  }

  @NonNull
  public static ChannelLogoOrTextWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Builds the binding from the layout resource through the merged mapper; attachToRoot has
    // LayoutInflater's meaning.
    return DataBindingUtil.inflate(inflater, R.layout.channel_logo_or_text_widget, root, attachToRoot);
  }

  @Nullable
  public static ChannelLogoOrTextWidgetBinding bind(@NonNull View view) {
    // Returns the binding already attached to the view if there is one, otherwise builds one from
    // the view's layout tag.
    return DataBindingUtil.bind(view);
  }
}
