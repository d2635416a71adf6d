package com.obteria.tvfellow;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.databinding.ConnectFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ContextMenuBindingImpl;
import com.obteria.tvfellow.databinding.RemoteDevicesFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's layout resource ids to their binding classes, written by hand in the form the
 * data-binding compiler gives (it does not run here). Root view tags are checked before any
 * binding is built.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CONNECTFRAGMENT = 1;

  private static final int LAYOUT_CONTEXTMENU = 2;

  private static final int LAYOUT_REMOTEDEVICESFRAGMENT = 70;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_fragment, LAYOUT_CONNECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.context_menu, LAYOUT_CONTEXTMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_devices_fragment, LAYOUT_REMOTEDEVICESFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_CONNECTFRAGMENT: {
          if ("layout/connect_fragment_0".equals(tag)) {
            return new ConnectFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connect_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_CONTEXTMENU: {
          if ("layout/context_menu_0".equals(tag)) {
            return new ContextMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for context_menu is invalid. Received: " + tag);
        }
        case LAYOUT_REMOTEDEVICESFRAGMENT: {
          if ("layout/remote_devices_fragment_0".equals(tag)) {
            return new RemoteDevicesFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for remote_devices_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obteria.com.vanek_core.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(11);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionVisibility");
      sKeys.put(2, "channel");
      sKeys.put(3, "clickListener");
      sKeys.put(4, "fragment");
      sKeys.put(5, "programEntry");
      sKeys.put(6, "resource");
      sKeys.put(7, "rights");
      sKeys.put(8, "showProgressOverlay");
      sKeys.put(17, "logosrc");
      sKeys.put(38, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/connect_fragment_0", R.layout.connect_fragment);
      sKeys.put("layout/context_menu_0", R.layout.context_menu);
      sKeys.put("layout/remote_devices_fragment_0", R.layout.remote_devices_fragment);
    }
  }
}
