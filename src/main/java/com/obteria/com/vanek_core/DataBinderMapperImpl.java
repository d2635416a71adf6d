/*
 * Connects the module's sixteen data-binding layouts to their generated binding classes, and
 * answers the reverse lookups that the data binding runtime asks of a mapper. A layout resource ID
 * is first turned into a dense local code from 1 to 16 through INTERNAL_LAYOUT_ID_LOOKUP. The
 * single-view getDataBinder then switches on that code and builds the matching binding, but only
 * after the root view's tag matches an exact expected string. getLayoutId maps such a tag string
 * back to its layout ID. convertBrIdToString maps a binding property ID to its name. All tables
 * are static, filled once in static initializers, and only read afterwards.
 */
package com.obteria.com.vanek_core;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBindingImpl;
import com.obteria.com.vanek_core.databinding.PvrWidgetListItem12BindingImpl;
import com.obteria.com.vanek_core.databinding.PvrWidgetListItem22BindingImpl;
import com.obteria.com.vanek_core.databinding.PvrWidgetListItemBindingImpl;
import com.obteria.com.vanek_core.databinding.ValueSelectionViewBindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetEmpty11BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetEpg11BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetEpg12BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetFooterBindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetHeaderBindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetMessagesBindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetPicture11BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetPicture12BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetPvr11BindingImpl;
import com.obteria.com.vanek_core.databinding.WidgetPvrSpace11BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adding a layout means updating three places together: INTERNAL_LAYOUT_ID_LOOKUP, a case in the
 * single-view getDataBinder, and InnerLayoutIdLookup. Otherwise lookups for that layout return
 * null or 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local codes start at 1 because SparseIntArray.get returns 0 for a missing key. Zero
   * therefore has to mean "not one of this module's layouts", and no real layout may use it.
   */
  private static final int LAYOUT_CHANNELLOGOORTEXTWIDGET = 1;

  private static final int LAYOUT_PVRWIDGETLISTITEM = 2;

  private static final int LAYOUT_PVRWIDGETLISTITEM12 = 3;

  private static final int LAYOUT_PVRWIDGETLISTITEM22 = 4;

  private static final int LAYOUT_VALUESELECTIONVIEW = 5;

  private static final int LAYOUT_WIDGETBOTTOMTEXTVIEW = 6;

  private static final int LAYOUT_WIDGETEMPTY11 = 7;

  private static final int LAYOUT_WIDGETEPG11 = 8;

  private static final int LAYOUT_WIDGETEPG12 = 9;

  private static final int LAYOUT_WIDGETFOOTER = 10;

  private static final int LAYOUT_WIDGETHEADER = 11;

  private static final int LAYOUT_WIDGETMESSAGES = 12;

  private static final int LAYOUT_WIDGETPICTURE11 = 13;

  private static final int LAYOUT_WIDGETPICTURE12 = 14;

  private static final int LAYOUT_WIDGETPVR11 = 15;

  private static final int LAYOUT_WIDGETPVRSPACE11 = 16;

  /**
   * The capacity of 16 equals the number of entries put below, so the array never grows after the
   * static block runs.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_logo_or_text_widget, LAYOUT_CHANNELLOGOORTEXTWIDGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_widget_list_item, LAYOUT_PVRWIDGETLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_widget_list_item_1_2, LAYOUT_PVRWIDGETLISTITEM12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_widget_list_item_2_2, LAYOUT_PVRWIDGETLISTITEM22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.value_selection_view, LAYOUT_VALUESELECTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_text_view, LAYOUT_WIDGETBOTTOMTEXTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_empty_1_1, LAYOUT_WIDGETEMPTY11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_epg_1_1, LAYOUT_WIDGETEPG11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_epg_1_2, LAYOUT_WIDGETEPG12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_footer, LAYOUT_WIDGETFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_header, LAYOUT_WIDGETHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_messages, LAYOUT_WIDGETMESSAGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_picture_1_1, LAYOUT_WIDGETPICTURE11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_picture_1_2, LAYOUT_WIDGETPICTURE12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_pvr_1_1, LAYOUT_WIDGETPVR11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_pvr_space_1_1, LAYOUT_WIDGETPVRSPACE11);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout ID not in the table yields 0, so the branch below is skipped and the method returns
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The expected tag string is stored on the root view of the inflated layout. Binding fails
      // fast when that tag is absent, instead of guessing which binding to create.
      final Object tag = view.getTag();
      if(tag == null) {
        // A missing tag is reported as a plain RuntimeException, which is distinct from the
        // IllegalArgumentException thrown below for a wrong tag.
        throw new RuntimeException("view must have a tag");
      }
      // Every case from 1 to 16 either returns a binding or throws, so a known layout never
      // reaches the final return null. For example, a view from widget_footer tagged
      // "layout/widget_footer_0" gets a WidgetFooterBindingImpl. The same view with any other tag
      // throws, and the message includes the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_CHANNELLOGOORTEXTWIDGET: {
          // The tag is compared with String.equals on the literal. A tag that is not a String, or
          // that differs in any character, falls through to the throw.
          if ("layout/channel_logo_or_text_widget_0".equals(tag)) {
            return new ChannelLogoOrTextWidgetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_logo_or_text_widget is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRWIDGETLISTITEM: {
          if ("layout/pvr_widget_list_item_0".equals(tag)) {
            return new PvrWidgetListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_widget_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRWIDGETLISTITEM12: {
          if ("layout/pvr_widget_list_item_1_2_0".equals(tag)) {
            return new PvrWidgetListItem12BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_widget_list_item_1_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRWIDGETLISTITEM22: {
          if ("layout/pvr_widget_list_item_2_2_0".equals(tag)) {
            return new PvrWidgetListItem22BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_widget_list_item_2_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_VALUESELECTIONVIEW: {
          if ("layout/value_selection_view_0".equals(tag)) {
            return new ValueSelectionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for value_selection_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMTEXTVIEW: {
          if ("layout/widget_bottom_text_view_0".equals(tag)) {
            return new WidgetBottomTextViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_text_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETEMPTY11: {
          if ("layout/widget_empty_1_1_0".equals(tag)) {
            return new WidgetEmpty11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_empty_1_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETEPG11: {
          if ("layout/widget_epg_1_1_0".equals(tag)) {
            return new WidgetEpg11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_epg_1_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETEPG12: {
          if ("layout/widget_epg_1_2_0".equals(tag)) {
            return new WidgetEpg12BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_epg_1_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETFOOTER: {
          if ("layout/widget_footer_0".equals(tag)) {
            return new WidgetFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETHEADER: {
          if ("layout/widget_header_0".equals(tag)) {
            return new WidgetHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_header is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETMESSAGES: {
          if ("layout/widget_messages_0".equals(tag)) {
            return new WidgetMessagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_messages is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETPICTURE11: {
          if ("layout/widget_picture_1_1_0".equals(tag)) {
            return new WidgetPicture11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_picture_1_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETPICTURE12: {
          if ("layout/widget_picture_1_2_0".equals(tag)) {
            return new WidgetPicture12BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_picture_1_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETPVR11: {
          if ("layout/widget_pvr_1_1_0".equals(tag)) {
            return new WidgetPvr11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_pvr_1_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETPVRSPACE11: {
          if ("layout/widget_pvr_space_1_1_0".equals(tag)) {
            return new WidgetPvrSpace11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_pvr_space_1_1 is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For this module's layouts, only the first view's tag is checked, and only for null. No
    // binding is constructed here, so the method returns null unless it throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives the same 0 result as an unknown tag, so callers see a single "not found"
    // value.
    if (tag == null) {
      return 0;
    }
    // Keys are the same strings the switch in getDataBinder compares against. For example,
    // "layout/widget_header_0" returns R.layout.widget_header. A miss yields null, which is mapped
    // to 0 rather than unboxed, because unboxing null would throw a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID with no entry, so any ID outside 0 to 12 comes back
    // as null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list holding a new base-adapters mapper is built on each call. Callers therefore get
    // their own list and mapper instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding property IDs 0 to 12 to their names. ID 0 is "_all", and the rest are in
   * alphabetical order. The capacity of 13 matches the entries put below.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "channel");
      sKeys.put(2, "channeltext");
      sKeys.put(3, "imageBackground");
      sKeys.put(4, "isChannelLogoVisible");
      sKeys.put(5, "logoSizeHeight");
      sKeys.put(6, "logoSizeWidth");
      sKeys.put(7, "logosrc");
      sKeys.put(8, "programEntry");
      sKeys.put(9, "scaleTypeValue");
      sKeys.put(10, "status");
      sKeys.put(11, "throwable");
      sKeys.put(12, "timeWithDate");
    }
  }

  /**
   * The inverse of the tag check in getDataBinder, keyed by tag string with the layout resource ID
   * as the value. Its capacity of 16 matches the entry count, although HashMap may still resize at
   * its default load factor.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/channel_logo_or_text_widget_0", R.layout.channel_logo_or_text_widget);
      sKeys.put("layout/pvr_widget_list_item_0", R.layout.pvr_widget_list_item);
      sKeys.put("layout/pvr_widget_list_item_1_2_0", R.layout.pvr_widget_list_item_1_2);
      sKeys.put("layout/pvr_widget_list_item_2_2_0", R.layout.pvr_widget_list_item_2_2);
      sKeys.put("layout/value_selection_view_0", R.layout.value_selection_view);
      sKeys.put("layout/widget_bottom_text_view_0", R.layout.widget_bottom_text_view);
      sKeys.put("layout/widget_empty_1_1_0", R.layout.widget_empty_1_1);
      sKeys.put("layout/widget_epg_1_1_0", R.layout.widget_epg_1_1);
      sKeys.put("layout/widget_epg_1_2_0", R.layout.widget_epg_1_2);
      sKeys.put("layout/widget_footer_0", R.layout.widget_footer);
      sKeys.put("layout/widget_header_0", R.layout.widget_header);
      sKeys.put("layout/widget_messages_0", R.layout.widget_messages);
      sKeys.put("layout/widget_picture_1_1_0", R.layout.widget_picture_1_1);
      sKeys.put("layout/widget_picture_1_2_0", R.layout.widget_picture_1_2);
      sKeys.put("layout/widget_pvr_1_1_0", R.layout.widget_pvr_1_1);
      sKeys.put("layout/widget_pvr_space_1_1_0", R.layout.widget_pvr_space_1_1);
    }
  }
}
