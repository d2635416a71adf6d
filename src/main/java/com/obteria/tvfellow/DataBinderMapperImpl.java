/*
 * Turns a layout resource id and an inflated root view into the matching binding object, and
 * answers the reverse lookups the data-binding runtime asks for. getDataBinder first maps the
 * resource id to a private number through INTERNAL_LAYOUT_ID_LOOKUP. It then switches on that
 * number and checks the root view's tag before it constructs a binding class. getLayoutId goes the
 * other way, from a tag string to a resource id through InnerLayoutIdLookup, and
 * convertBrIdToString names a binding variable through InnerBrLookup. The tables are filled in
 * static blocks and only read afterwards, so a new layout needs an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the switch and an entry in InnerLayoutIdLookup.
 */
package com.obteria.tvfellow;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.databinding.ConnectFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ContextMenuBindingImpl;
// settings, messages and parental control
import com.obteria.tvfellow.databinding.ChannellistOrderFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ReplayActivationBindingImpl;
import com.obteria.tvfellow.databinding.SettingsFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SettingsInformationFragmentBindingImpl;
import com.obteria.tvfellow.databinding.StatusOverlayBindingImpl;
import com.obteria.tvfellow.databinding.PlayerProgramRowViewBindingImpl;
import com.obteria.tvfellow.databinding.ProgramDetailFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SearchFragmentBindingImpl;
// recorder
import com.obteria.tvfellow.databinding.RecordingOverviewFragmentBindingImpl;
import com.obteria.tvfellow.databinding.RecordingDetailFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ProgramContextViewBindingImpl;
import com.obteria.tvfellow.databinding.PlayerRecordingEntryViewBindingImpl;
// player
import com.obteria.tvfellow.databinding.CurrentProgramFragmentBindingImpl;
import com.obteria.tvfellow.databinding.PlayerActivityBindingImpl;
import com.obteria.tvfellow.databinding.PlayerBindingImpl;
import com.obteria.tvfellow.databinding.PlayerControlWidgetsBindingImpl;
import com.obteria.tvfellow.databinding.PlayerControlWidgetsBindingLandImpl;
import com.obteria.tvfellow.databinding.PlayerErrorOverlayBindingImpl;
import com.obteria.tvfellow.databinding.PlayerProgramEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.ReplayForwardImageButtonBindingImpl;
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
  /**
   * Private layout numbers: what matters is that each is distinct and above zero, since
   * getDataBinder switches on them and reads zero as an unknown layout; nothing in this class
   * depends on the gaps between the groups.
   */
  private static final int LAYOUT_CONNECTFRAGMENT = 1;

  private static final int LAYOUT_CONTEXTMENU = 2;
  // settings, messages and parental control
  private static final int LAYOUT_CHANNELLISTORDERFRAGMENT = 60;
  private static final int LAYOUT_REPLAYACTIVATION = 61;
  private static final int LAYOUT_SETTINGSFRAGMENT = 62;
  private static final int LAYOUT_SETTINGSINFORMATIONFRAGMENT = 63;
  /**
   * This group starts at 50 while the settings group above starts at 60; a new constant must not
   * reuse a value taken in any group, or two case labels in getDataBinder would collide and the
   * class would not compile.
   */
  private static final int LAYOUT_PLAYERPROGRAMROWVIEW = 50;

  private static final int LAYOUT_PROGRAMDETAILFRAGMENT = 51;

  private static final int LAYOUT_SEARCHFRAGMENT = 52;
  // recorder
  private static final int LAYOUT_RECORDINGOVERVIEWFRAGMENT = 40;

  private static final int LAYOUT_RECORDINGDETAILFRAGMENT = 41;

  private static final int LAYOUT_STATUSOVERLAY = 42;

  private static final int LAYOUT_PROGRAMCONTEXTVIEW = 43;

  private static final int LAYOUT_PLAYERRECORDINGENTRYVIEW = 44;
  // player
  private static final int LAYOUT_CURRENTPROGRAMFRAGMENT = 80;

  private static final int LAYOUT_PLAYER = 81;

  private static final int LAYOUT_PLAYERACTIVITY = 82;

  private static final int LAYOUT_PLAYERCONTROLWIDGETS = 83;

  private static final int LAYOUT_PLAYERERROROVERLAY = 84;

  private static final int LAYOUT_PLAYERPROGRAMENTRYVIEW = 85;

  private static final int LAYOUT_REPLAYFORWARDIMAGEBUTTON = 86;

  /**
   * Remote devices sits at 70, between the recorder and player ranges; any unused positive value
   * would serve.
   */
  private static final int LAYOUT_REMOTEDEVICESFRAGMENT = 70;

  /**
   * Keyed by R.layout id and valued by the private numbers above; the capacity of one only sizes
   * the first allocation, and the array grows as the static block adds its entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    // A layout without a put here gets 0 from the lookup in getDataBinder, which then returns null
    // without building a binding, even if a case exists for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_fragment, LAYOUT_CONNECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.context_menu, LAYOUT_CONTEXTMENU);
    // settings, messages and parental control
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channellist_order_fragment, LAYOUT_CHANNELLISTORDERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.replay_activation, LAYOUT_REPLAYACTIVATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_information_fragment, LAYOUT_SETTINGSINFORMATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.status_overlay, LAYOUT_STATUSOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_program_row_view, LAYOUT_PLAYERPROGRAMROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_detail_fragment, LAYOUT_PROGRAMDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_fragment, LAYOUT_SEARCHFRAGMENT);
    // recorder
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_overview_fragment, LAYOUT_RECORDINGOVERVIEWFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_detail_fragment, LAYOUT_RECORDINGDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_context_view, LAYOUT_PROGRAMCONTEXTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_recording_entry_view, LAYOUT_PLAYERRECORDINGENTRYVIEW);
    // player
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.current_program_fragment, LAYOUT_CURRENTPROGRAMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player, LAYOUT_PLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity, LAYOUT_PLAYERACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_control_widgets, LAYOUT_PLAYERCONTROLWIDGETS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_error_overlay, LAYOUT_PLAYERERROROVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_program_entry_view, LAYOUT_PLAYERPROGRAMENTRYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.replay_forward_image_button, LAYOUT_REPLAYFORWARDIMAGEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_devices_fragment, LAYOUT_REMOTEDEVICESFRAGMENT);
  }

  /**
   * Returns null for any layout id absent from the table, without looking at the view. For a known
   * layout, a missing tag throws RuntimeException, and a tag naming another layout or variant
   * throws IllegalArgumentException carrying the received tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an absent key, which is why every private number is positive:
    // the check below reads 0 as not handled here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The root view's tag names the layout folder and file, as in layout/player_0, so comparing
      // it guards against a view inflated from a different layout being bound under this id.
      final Object tag = view.getTag();
      if (tag == null) {
        // Only a known layout reaches this check, so an untagged view of an unknown layout still
        // gets null rather than this exception.
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_CONNECTFRAGMENT: {
          // equals is called on the literal, so a tag that is not a String simply fails the match
          // and falls through to the throw.
          if ("layout/connect_fragment_0".equals(tag)) {
            return new ConnectFragmentBindingImpl(component, view);
          }
          // Every case ends in a return or a throw, so no case falls through into the next.
          throw new IllegalArgumentException("The tag for connect_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_CONTEXTMENU: {
          if ("layout/context_menu_0".equals(tag)) {
            return new ContextMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for context_menu is invalid. Received: " + tag);
        }
        // settings, messages and parental control
        case LAYOUT_CHANNELLISTORDERFRAGMENT: {
          if ("layout/channellist_order_fragment_0".equals(tag)) {
            return new ChannellistOrderFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channellist_order_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_REPLAYACTIVATION: {
          if ("layout/replay_activation_0".equals(tag)) {
            return new ReplayActivationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for replay_activation is invalid. Received: " + tag);
        }
        case LAYOUT_SETTINGSFRAGMENT: {
          if ("layout/settings_fragment_0".equals(tag)) {
            return new SettingsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_SETTINGSINFORMATIONFRAGMENT: {
          if ("layout/settings_information_fragment_0".equals(tag)) {
            return new SettingsInformationFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_information_fragment is invalid. Received: " + tag);
        }
        // recorder
        case LAYOUT_RECORDINGOVERVIEWFRAGMENT: {
          if ("layout/recording_overview_fragment_0".equals(tag)) {
            return new RecordingOverviewFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_overview_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_RECORDINGDETAILFRAGMENT: {
          if ("layout/recording_detail_fragment_0".equals(tag)) {
            return new RecordingDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_detail_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_STATUSOVERLAY: {
          if ("layout/status_overlay_0".equals(tag)) {
            return new StatusOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for status_overlay is invalid. Received: " + tag);
        }
        // Case order does not matter; each label is its own private number, so 50 is matched
        // directly even though it sits after the recorder cases.
        case LAYOUT_PLAYERPROGRAMROWVIEW: {
          if ("layout/player_program_row_view_0".equals(tag)) {
            return new PlayerProgramRowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_program_row_view is invalid. Received: " + tag);
        }
        case LAYOUT_PROGRAMDETAILFRAGMENT: {
          if ("layout/program_detail_fragment_0".equals(tag)) {
            return new ProgramDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_detail_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_SEARCHFRAGMENT: {
          if ("layout/search_fragment_0".equals(tag)) {
            return new SearchFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_PROGRAMCONTEXTVIEW: {
          if ("layout/program_context_view_0".equals(tag)) {
            return new ProgramContextViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_context_view is invalid. Received: " + tag);
        }
        case LAYOUT_PLAYERRECORDINGENTRYVIEW: {
          if ("layout/player_recording_entry_view_0".equals(tag)) {
            return new PlayerRecordingEntryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_recording_entry_view is invalid. Received: " + tag);
        }
        // player
        case LAYOUT_CURRENTPROGRAMFRAGMENT: {
          if ("layout/current_program_fragment_0".equals(tag)) {
            return new CurrentProgramFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for current_program_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_PLAYER: {
          if ("layout/player_0".equals(tag)) {
            return new PlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player is invalid. Received: " + tag);
        }
        case LAYOUT_PLAYERACTIVITY: {
          if ("layout/player_activity_0".equals(tag)) {
            return new PlayerActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity is invalid. Received: " + tag);
        }
        // player_control_widgets has a portrait and a landscape file under one resource id, and
        // the tag picks the class: a view tagged layout-land/player_control_widgets_0 with
        // layoutId R.layout.player_control_widgets maps to 83 and gets
        // PlayerControlWidgetsBindingLandImpl.
        case LAYOUT_PLAYERCONTROLWIDGETS: {
          if ("layout/player_control_widgets_0".equals(tag)) {
            return new PlayerControlWidgetsBindingImpl(component, view);
          }
          if ("layout-land/player_control_widgets_0".equals(tag)) {
            return new PlayerControlWidgetsBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_control_widgets is invalid. Received: " + tag);
        }
        case LAYOUT_PLAYERERROROVERLAY: {
          if ("layout/player_error_overlay_0".equals(tag)) {
            return new PlayerErrorOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_error_overlay is invalid. Received: " + tag);
        }
        case LAYOUT_PLAYERPROGRAMENTRYVIEW: {
          if ("layout/player_program_entry_view_0".equals(tag)) {
            return new PlayerProgramEntryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_program_entry_view is invalid. Received: " + tag);
        }
        case LAYOUT_REPLAYFORWARDIMAGEBUTTON: {
          if ("layout/replay_forward_image_button_0".equals(tag)) {
            return new ReplayForwardImageButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for replay_forward_image_button is invalid. Received: " + tag);
        }
        case LAYOUT_REMOTEDEVICESFRAGMENT: {
          if ("layout/remote_devices_fragment_0".equals(tag)) {
            return new RemoteDevicesFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for remote_devices_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP; every number in that
    // table has a case above that has already returned or thrown.
    return null;
  }

  /**
   * Returns null for every layout, so this mapper builds no binding from an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse of the tag check: a null or unknown tag gives 0, and both player_control_widgets tags
   * give the same resource id.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The value is unboxed only after the null test, so a tag missing from the map gives 0 rather
    // than a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for an id not in InnerBrLookup, so an unknown variable id yields
   * null rather than throwing.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Lists further mappers for layouts and variables defined outside this module, first the
   * androidx base adapters mapper, then the core library's; the capacity of one is only an initial
   * size for a list that ends with two entries.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The core library's layouts (channel_logo_or_text_widget, included by the app's screens)
    result.add(new com.obteria.com.vanek_core.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding variable ids to names; the pairs must stay equal to the constants in BR, since
   * convertBrIdToString answers for those numbers. The capacity of 11 is a sizing hint only, as
   * fourteen entries are put.
   */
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
      // The ids jump from 8 to 17, 38 and then 80 to 82, as in BR; a SparseArray keeps such gaps
      // without empty slots.
      sKeys.put(17, "logosrc");
      sKeys.put(38, "viewmodel");
      sKeys.put(80, "seekValue");
      sKeys.put(81, "visibilityModifier");
      sKeys.put(82, "paretalControlError");
    }
  }

  /**
   * Tag strings to R.layout ids for getLayoutId; each tag here must equal the string tested in
   * getDataBinder's case for that layout, or getLayoutId and getDataBinder disagree about which
   * layout a tag names.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/connect_fragment_0", R.layout.connect_fragment);
      sKeys.put("layout/context_menu_0", R.layout.context_menu);
      // settings, messages and parental control
      sKeys.put("layout/channellist_order_fragment_0", R.layout.channellist_order_fragment);
      sKeys.put("layout/replay_activation_0", R.layout.replay_activation);
      sKeys.put("layout/settings_fragment_0", R.layout.settings_fragment);
      sKeys.put("layout/settings_information_fragment_0", R.layout.settings_information_fragment);
      sKeys.put("layout/status_overlay_0", R.layout.status_overlay);
      sKeys.put("layout/player_program_row_view_0", R.layout.player_program_row_view);
      sKeys.put("layout/program_detail_fragment_0", R.layout.program_detail_fragment);
      sKeys.put("layout/search_fragment_0", R.layout.search_fragment);
      // recorder
      sKeys.put("layout/recording_overview_fragment_0", R.layout.recording_overview_fragment);
      sKeys.put("layout/recording_detail_fragment_0", R.layout.recording_detail_fragment);
      sKeys.put("layout/program_context_view_0", R.layout.program_context_view);
      sKeys.put("layout/player_recording_entry_view_0", R.layout.player_recording_entry_view);
      // player
      sKeys.put("layout/current_program_fragment_0", R.layout.current_program_fragment);
      sKeys.put("layout/player_0", R.layout.player);
      sKeys.put("layout/player_activity_0", R.layout.player_activity);
      sKeys.put("layout/player_control_widgets_0", R.layout.player_control_widgets);
      // The landscape tag maps to the same resource id as the portrait one, so getLayoutId cannot
      // tell the two variants apart; only getDataBinder does, from the tag itself.
      sKeys.put("layout-land/player_control_widgets_0", R.layout.player_control_widgets);
      sKeys.put("layout/player_error_overlay_0", R.layout.player_error_overlay);
      sKeys.put("layout/player_program_entry_view_0", R.layout.player_program_entry_view);
      sKeys.put("layout/replay_forward_image_button_0", R.layout.replay_forward_image_button);
      sKeys.put("layout/remote_devices_fragment_0", R.layout.remote_devices_fragment);
    }
  }
}
