/*
 * Holds typed references to the search screen's views. They are taken once from the inflated
 * search_fragment layout and kept in final fields. The static inflate goes through
 * DataBindingUtil, and a subclass hands the views it found to the protected constructor, which
 * stores them after the ViewDataBinding base is set up.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obteria.tvfellow.R;

public abstract class SearchFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final EditText editTextSearch;

  @NonNull
  public final TextView errorTextMsg;

  @NonNull
  public final RecyclerView programListRecyclerView;

  @NonNull
  public final ImageButton searchClearButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes views already located in the inflated tree. _localFieldCount is the number of observable
   * slots the subclass registers with the base class.
   */
  protected SearchFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinatorRootLayout, EditText editTextSearch, TextView errorTextMsg,
      RecyclerView programListRecyclerView, ImageButton searchClearButton, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.editTextSearch = editTextSearch;
    this.errorTextMsg = errorTextMsg;
    this.programListRecyclerView = programListRecyclerView;
    this.searchClearButton = searchClearButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller adds the
    // returned binding's root view itself.
    return DataBindingUtil.inflate(inflater, R.layout.search_fragment, root, attachToRoot);
  }
}
