/*
 * Abstract binding for widget_header: a FrameLayout root holding an included channel logo-or-text
 * binding, plus one bindable channel variable. The getter returns the stored channel. The abstract
 * setter lets the concrete subclass mark the channel dirty and pass its display name to the nested
 * binding.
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
 * A widget's header: the channel's logo or name.
 */
public abstract class WidgetHeaderBinding extends ViewDataBinding {
  /**
   * Nested binding for the included channel_logo_or_text_widget layout, rebound as part of this
   * header's pass.
   */
  @NonNull
  public final com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding headerChannelLogo;

  @NonNull
  public final android.widget.FrameLayout widgetHeaderRoot;

  /**
   * Nullable; a null channel reaches the nested binding as null text.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  protected WidgetHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding headerChannelLogo,
      android.widget.FrameLayout widgetHeaderRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerChannelLogo = headerChannelLogo;
    this.widgetHeaderRoot = widgetHeaderRoot;
  }

  /**
   * The EPG widget bindings call this from their own executeBindings.
   */
  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  @NonNull
  public static WidgetHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.widget_header, root, attachToRoot);
  }

  @Nullable
  public static WidgetHeaderBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
