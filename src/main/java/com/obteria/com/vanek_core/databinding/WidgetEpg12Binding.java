/*
 * Abstract binding for widget_epg_1_2 with its views, three nested bindings for the included
 * header, footer and bottom-text layouts, and two bindable variables: a programme entry and a
 * channel. Getters read the stored fields. The abstract setters leave it to the concrete subclass
 * to flag a change and pass the channel on to the nested header. inflate and bind delegate to
 * DataBindingUtil.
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
 * An EPG widget two rows high: images, texts and the programme's description.
 */
public abstract class WidgetEpg12Binding extends ViewDataBinding {
  @NonNull
  public final android.view.View alphaMaskFiller;

  @NonNull
  public final android.widget.TextView descriptionText;

  @NonNull
  public final android.widget.ImageSwitcher image;

  @NonNull
  public final android.widget.ProgressBar imageLoadingProgressbar;

  @NonNull
  public final android.widget.LinearLayout selectorRoot;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView;

  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetHeaderBinding widgetHeaderLayout;

  /**
   * Uses the same footer binding type as the one-row widget; only the field name differs, taken
   * from this layout's include id.
   */
  @NonNull
  public final com.obteria.com.vanek_core.databinding.WidgetFooterBinding widgetImageFooterLayout;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout widgetRoot;

  /**
   * Stored by the subclass setter; nullable, and read back unchanged by getProgramEntry.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mProgramEntry;

  /**
   * Forwarded by the subclass to the nested header binding.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  protected WidgetEpg12Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View alphaMaskFiller,
      android.widget.TextView descriptionText,
      android.widget.ImageSwitcher image,
      android.widget.ProgressBar imageLoadingProgressbar,
      android.widget.LinearLayout selectorRoot,
      com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding widgetBottomTextView,
      com.obteria.com.vanek_core.databinding.WidgetHeaderBinding widgetHeaderLayout,
      com.obteria.com.vanek_core.databinding.WidgetFooterBinding widgetImageFooterLayout,
      androidx.constraintlayout.widget.ConstraintLayout widgetRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alphaMaskFiller = alphaMaskFiller;
    this.descriptionText = descriptionText;
    this.image = image;
    this.imageLoadingProgressbar = imageLoadingProgressbar;
    this.selectorRoot = selectorRoot;
    this.widgetBottomTextView = widgetBottomTextView;
    this.widgetHeaderLayout = widgetHeaderLayout;
    this.widgetImageFooterLayout = widgetImageFooterLayout;
    this.widgetRoot = widgetRoot;
  }

  /**
   * Implementations mark the value dirty and schedule a rebind rather than updating views
   * directly.
   */
  public abstract void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry);

  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getProgramEntry() {
    return mProgramEntry;
  }

  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  @NonNull
  public static WidgetEpg12Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates widget_epg_1_2 together with its included layouts.
    return DataBindingUtil.inflate(inflater, R.layout.widget_epg_1_2, root, attachToRoot);
  }

  @Nullable
  public static WidgetEpg12Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
