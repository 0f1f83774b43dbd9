/*
 * Creates data-binding objects for this module's layouts. A layout resource id is first mapped to
 * a private constant, then the root view's tag, which must read layout/<name>_0, selects the
 * binding class. Layouts not in the table return null. Two more tables translate backwards: tag
 * strings to layout ids, and BR property ids to their names. Only my_anim is built from an array
 * of root views, and the single-view path wraps its view into a one-element array.
 */
package com.galroro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galroro.databinding.BottomLayoutBindingImpl;
import com.galroro.databinding.CenterLoadLayoutBindingImpl;
import com.galroro.databinding.DialogChanInfoBindingImpl;
import com.galroro.databinding.LeftAnimLayoutBindingImpl;
import com.galroro.databinding.ListLayoutBindingImpl;
import com.galroro.databinding.LiveLoadingBindingImpl;
import com.galroro.databinding.LoginLayoutBindingImpl;
import com.galroro.databinding.MainActivityBindingImpl;
import com.galroro.databinding.MenuLayoutBindingImpl;
import com.galroro.databinding.MyAnimBindingImpl;
import com.galroro.databinding.ScrollTextBindingImpl;
import com.galroro.databinding.TimeLayoutBindingImpl;
import com.galroro.databinding.TopBannerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Private numbering 1 to 13 for the switches below. 0 stays unused because SparseIntArray.get
   * returns 0 for a missing key, which getDataBinder treats as a layout this mapper does not
   * handle.
   */
  private static final int LAYOUT_BOTTOMLAYOUT = 1;

  private static final int LAYOUT_CENTERLOADLAYOUT = 2;

  private static final int LAYOUT_DIALOGCHANINFO = 3;

  private static final int LAYOUT_LEFTANIMLAYOUT = 4;

  private static final int LAYOUT_LISTLAYOUT = 5;

  private static final int LAYOUT_LIVELOADING = 6;

  private static final int LAYOUT_LOGINLAYOUT = 7;

  private static final int LAYOUT_MAINACTIVITY = 8;

  private static final int LAYOUT_MENULAYOUT = 9;

  private static final int LAYOUT_MYANIM = 10;

  private static final int LAYOUT_SCROLLTEXT = 11;

  private static final int LAYOUT_TIMELAYOUT = 12;

  private static final int LAYOUT_TOPBANNER = 13;

  /**
   * Maps R.layout ids to the constants above; the capacity of 13 matches the number of entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_layout, LAYOUT_BOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.center_load_layout, LAYOUT_CENTERLOADLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_chan_info, LAYOUT_DIALOGCHANINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.left_anim_layout, LAYOUT_LEFTANIMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_layout, LAYOUT_LISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_loading, LAYOUT_LIVELOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_layout, LAYOUT_LOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_activity, LAYOUT_MAINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_layout, LAYOUT_MENULAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_anim, LAYOUT_MYANIM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scroll_text, LAYOUT_SCROLLTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_layout, LAYOUT_TIMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.top_banner, LAYOUT_TOPBANNER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the androidx base-adapters mapper as this mapper's single dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.list_layout maps to 5, so the view's tag must equal layout/list_layout_0
    // to get a ListLayoutBindingImpl. Any id not in the table gives 0, skips the block and returns
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag cannot be matched, so this throws rather
      // than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMLAYOUT: {
          // The tag check rejects a view from another layout passed under this id; a mismatch
          // throws with the received tag.
          if ("layout/bottom_layout_0".equals(tag)) {
            return new BottomLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CENTERLOADLAYOUT: {
          if ("layout/center_load_layout_0".equals(tag)) {
            return new CenterLoadLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for center_load_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHANINFO: {
          if ("layout/dialog_chan_info_0".equals(tag)) {
            return new DialogChanInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_chan_info is invalid. Received: " + tag);
        }
        case  LAYOUT_LEFTANIMLAYOUT: {
          if ("layout/left_anim_layout_0".equals(tag)) {
            return new LeftAnimLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for left_anim_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTLAYOUT: {
          if ("layout/list_layout_0".equals(tag)) {
            return new ListLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVELOADING: {
          if ("layout/live_loading_0".equals(tag)) {
            return new LiveLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINLAYOUT: {
          if ("layout/login_layout_0".equals(tag)) {
            return new LoginLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            return new MainActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_MENULAYOUT: {
          if ("layout/menu_layout_0".equals(tag)) {
            return new MenuLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            // my_anim bindings take an array of root views, so the single view is wrapped in a
            // one-element array.
            return new MyAnimBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
        case  LAYOUT_SCROLLTEXT: {
          if ("layout/scroll_text_0".equals(tag)) {
            return new ScrollTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scroll_text is invalid. Received: " + tag);
        }
        case  LAYOUT_TIMELAYOUT: {
          if ("layout/time_layout_0".equals(tag)) {
            return new TimeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for time_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TOPBANNER: {
          if ("layout/top_banner_0".equals(tag)) {
            return new TopBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for top_banner is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the lookup table, since every constant in it has a
    // case.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags map to 0, the same no-layout value the sparse lookups use.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, and only the first view's tag is
    // checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only my_anim accepts several root views; every other known layout falls through to null
      // here.
      switch(localizedLayoutId) {
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            return new MyAnimBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns null for ids outside 0 to 4, since SparseArray.get has no other default.
    return InnerBrLookup.sKeys.get(id);
  }

  private static class InnerBrLookup {
    /**
     * Keys mirror the constants in BR; a property added to one but not the other leaves its name
     * unresolved.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "channelName");
      sKeys.put(2, "channelNo");
      sKeys.put(3, "nowDate");
      sKeys.put(4, "nowTime");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of the tag checks in getDataBinder: each expected tag string maps to its layout
     * resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/bottom_layout_0", R.layout.bottom_layout);
      sKeys.put("layout/center_load_layout_0", R.layout.center_load_layout);
      sKeys.put("layout/dialog_chan_info_0", R.layout.dialog_chan_info);
      sKeys.put("layout/left_anim_layout_0", R.layout.left_anim_layout);
      sKeys.put("layout/list_layout_0", R.layout.list_layout);
      sKeys.put("layout/live_loading_0", R.layout.live_loading);
      sKeys.put("layout/login_layout_0", R.layout.login_layout);
      sKeys.put("layout/main_activity_0", R.layout.main_activity);
      sKeys.put("layout/menu_layout_0", R.layout.menu_layout);
      sKeys.put("layout/my_anim_0", R.layout.my_anim);
      sKeys.put("layout/scroll_text_0", R.layout.scroll_text);
      sKeys.put("layout/time_layout_0", R.layout.time_layout);
      sKeys.put("layout/top_banner_0", R.layout.top_banner);
    }
  }
}
