/*
 * Holds typed references to the information screen's views: a toolbar, the root CoordinatorLayout,
 * the included status overlay's binding, and twelve text views named in label and value pairs. All
 * are final and are set once by the protected constructor. The views come from the tree that
 * inflate creates from settings_information_fragment, as found by a subclass. The binding itself
 * exposes the views and has no setters of its own.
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

/**
 * Being abstract, it cannot be built directly; callers get an instance from inflate.
 */
public abstract class SettingsInformationFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView buildDateLabel;

  @NonNull
  public final android.widget.TextView buildDateText;

  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final android.widget.TextView labelContractId;

  @NonNull
  public final android.widget.TextView labelDeviceName;

  @NonNull
  public final android.widget.TextView labelDomain;

  @NonNull
  public final android.widget.TextView labelUsername;

  @NonNull
  public final android.widget.TextView playerVersionLabel;

  @NonNull
  public final android.widget.TextView playerVersionValue;

  /**
   * Unlike the other fields this is a binding, so the overlay's views are reached through it, for
   * example statusOverlay.retryButton.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay;

  @NonNull
  public final android.widget.TextView textViewContractId;

  @NonNull
  public final android.widget.TextView textViewDeviceName;

  @NonNull
  public final android.widget.TextView textViewUsername;

  @NonNull
  public final android.widget.TextView textviewDomain;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * Parameters come in case-sensitive alphabetical order of field name, so textViewUsername
   * precedes textviewDomain. The subclass must pass its slots in this order. _localFieldCount
   * sizes the base class's table of observed fields.
   */
  protected SettingsInformationFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView buildDateLabel, android.widget.TextView buildDateText, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout, android.widget.TextView labelContractId, android.widget.TextView labelDeviceName, android.widget.TextView labelDomain, android.widget.TextView labelUsername, android.widget.TextView playerVersionLabel, android.widget.TextView playerVersionValue, com.obteria.tvfellow.databinding.StatusOverlayBinding statusOverlay, android.widget.TextView textViewContractId, android.widget.TextView textViewDeviceName, android.widget.TextView textViewUsername, android.widget.TextView textviewDomain, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buildDateLabel = buildDateLabel;
    this.buildDateText = buildDateText;
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.labelContractId = labelContractId;
    this.labelDeviceName = labelDeviceName;
    this.labelDomain = labelDomain;
    this.labelUsername = labelUsername;
    this.playerVersionLabel = playerVersionLabel;
    this.playerVersionValue = playerVersionValue;
    this.statusOverlay = statusOverlay;
    this.textViewContractId = textViewContractId;
    this.textViewDeviceName = textViewDeviceName;
    this.textViewUsername = textViewUsername;
    this.textviewDomain = textviewDomain;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The included overlay is inflated and bound together with the screen's views. With
    // attachToRoot false, the caller adds the root itself.
    return DataBindingUtil.inflate(inflater, R.layout.settings_information_fragment, root, attachToRoot);
  }

}
