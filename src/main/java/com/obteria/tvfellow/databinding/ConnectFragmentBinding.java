/*
 * Abstract data binding for the connect_fragment layout. The login form's views arrive once
 * through the constructor and stay as final fields, and one bindable ConnectViewModel is held for
 * the layout to use. Callers get an instance through inflate, which lets DataBindingUtil pick the
 * concrete class, and then hand in the view model through setViewmodel. getViewmodel returns
 * whatever was last set, or null before anything is set.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel;
import com.obteria.tvfellow.R;

public abstract class ConnectFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AppCompatButton connectButtonLogin;

  @NonNull
  public final AppCompatCheckBox connectCheckBoxSave;

  @NonNull
  public final EditText connectEditTextDomain;

  @NonNull
  public final EditText connectEditTextPassword;

  @NonNull
  public final EditText connectEditTextUser;

  @NonNull
  public final CoordinatorLayout connectRootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only the subclass's setViewmodel assigns this, so it stays null until a caller sets a view
   * model.
   */
  @Bindable
  protected ConnectViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable values the subclass watches. The view arguments
   * come from its slot array in the order listed here.
   */
  protected ConnectFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, AppCompatButton connectButtonLogin, AppCompatCheckBox connectCheckBoxSave,
      EditText connectEditTextDomain, EditText connectEditTextPassword, EditText connectEditTextUser,
      CoordinatorLayout connectRootLayout, ProgressBar progressBar, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.connectButtonLogin = connectButtonLogin;
    this.connectCheckBoxSave = connectCheckBoxSave;
    this.connectEditTextDomain = connectEditTextDomain;
    this.connectEditTextPassword = connectEditTextPassword;
    this.connectEditTextUser = connectEditTextUser;
    this.connectRootLayout = connectRootLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  /**
   * The concrete binding implements this, and getViewmodel only reads the field that this method
   * stores.
   */
  public abstract void setViewmodel(@Nullable ConnectViewModel viewmodel);

  @Nullable
  public ConnectViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater rules. A fragment usually passes false and
    // returns the root view itself.
    return DataBindingUtil.inflate(inflater, R.layout.connect_fragment, root, attachToRoot);
  }
}
