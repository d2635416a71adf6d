/*
 * Abstract binding for the context_menu layout with no bindable variables. It only keeps direct
 * references to the message box's views, so callers fill the title and message, read the checkbox
 * and add buttons by hand after inflate.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

public abstract class ContextMenuBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final CardView cardViewContainer;

  /**
   * Typed only as View, so code can use only plain View methods on it, such as visibility and
   * click listeners.
   */
  @NonNull
  public final View contextMenuBackground;

  @NonNull
  public final CheckBox dontShowAgainCheckBox;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtTitle;

  protected ContextMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonContainer, CardView cardViewContainer, View contextMenuBackground,
      CheckBox dontShowAgainCheckBox, TextView txtMessage, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContainer = buttonContainer;
    this.cardViewContainer = cardViewContainer;
    this.contextMenuBackground = contextMenuBackground;
    this.dontShowAgainCheckBox = dontShowAgainCheckBox;
    this.txtMessage = txtMessage;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static ContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil picks the concrete class for R.layout.context_menu. root and attachToRoot
    // behave as they do for LayoutInflater.
    return DataBindingUtil.inflate(inflater, R.layout.context_menu, root, attachToRoot);
  }
}
