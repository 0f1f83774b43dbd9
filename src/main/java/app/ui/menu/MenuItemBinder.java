/*
 * Wires the popup menu's items. Each bind method attaches click, focus and key listeners to one
 * view and returns this for chaining. Focus listeners share one pattern: on gain they mark the
 * view selected with the changecolor background, and on loss they clear it to transparent. Key
 * listeners ignore ACTION_UP, post message 18 on MENU and return false, so the key still reaches
 * normal handling. The live TV handlers share focusOnMenu to decide when menuFavList is hidden,
 * and the decode and auto-start items change stored settings.
 */
package app.ui.menu;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter.ListPresenter;
import app.data.PlayerSettings;

import com.galroro.MainActivity;
import com.galroro.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.selvarel.ExActCls;
import com.utils.AppMain;

public class MenuItemBinder {
    /**
     * Log tag used by the live TV key path and by restoreFavFocus.
     */
    private static final String logTag = "t";

    private final PopupWindow popup;
    private final MainActivity activity;
    /**
     * Cleared only when focus moves left from live TV into the channel list. While it is false,
     * losing focus on the live TV item keeps its highlight and leaves menuFavList visible.
     */
    private boolean focusOnMenu;

    public MenuItemBinder(MainActivity activity, PopupWindow popup) {
        this.popup = popup;
        this.activity = activity;
        // Starts true, so the live TV item hides menuFavList on its first loss of focus.
        this.focusOnMenu = true;
    }

    /**
     * For items with no click action, only the highlight and MENU handling are attached.
     */
    public MenuItemBinder bindSimpleKey(View view) {
        view.setOnFocusChangeListener((item, hasFocus) -> {
            setFocusHighlight(item, hasFocus);
        });

        view.setOnKeyListener((key, keyCode, event) -> {
            return onMenuKey(key, keyCode, event);
        });
        return this;
    }

    public MenuItemBinder bindSoftDecode(View decodeView) {
        decodeView.setOnClickListener(view -> {
            selectSoftDecode(view);
        });
        decodeView.setOnFocusChangeListener((view, hasFocus) -> {
            setItemHighlight(view, hasFocus);
        });
        decodeView.setOnKeyListener((view, keyCode, event) -> {
            return onDefaultKey(view, keyCode, event);
        });
        return this;
    }

    public MenuItemBinder bindHwDecode(View decodeView) {
        decodeView.setOnClickListener(view -> {
            selectHwDecode(view);
        });
        decodeView.setOnFocusChangeListener((view, hasFocus) -> {
            setDecodeHighlight(view, hasFocus);
        });
        decodeView.setOnKeyListener((view, keyCode, event) -> {
            return onDecodeKey(view, keyCode, event);
        });
        return this;
    }

    public MenuItemBinder bindPayTips(View payView) {
        payView.setOnClickListener(view -> {
            showPayTips(view);
        });
        payView.setOnFocusChangeListener((view, hasFocus) -> {
            setTipHighlight(view, hasFocus);
        });
        payView.setOnKeyListener((view, keyCode, event) -> {
            return onTipsKey(view, keyCode, event);
        });
        return this;
    }

    public MenuItemBinder bindAutoStart(TextView autoStartView) {
        autoStartView.setOnClickListener(view -> {
            toggleAutoStart(autoStartView, view);
        });
        autoStartView.setOnFocusChangeListener((view, hasFocus) -> {
            setSwitchHighlight(view, hasFocus);
        });
        autoStartView.setOnKeyListener((view, keyCode, event) -> {
            return onAutoStartKey(view, keyCode, event);
        });
        return this;
    }

    /**
     * channelList is the group that receives focus on DPAD_LEFT; listPresenter is given the sc_tv
     * kind's channels.
     */
    public MenuItemBinder bindLiveTv(View liveTvView, ListPresenter listPresenter, ViewGroup channelList) {
        liveTvView.setOnClickListener(view -> {
            openLiveTv(listPresenter, view);
        });
        liveTvView.setOnFocusChangeListener((view, hasFocus) -> {
            onLiveTvFocus(listPresenter, view, hasFocus);
        });
        liveTvView.setOnKeyListener((view, keyCode, event) -> {
            return onFavKey(listPresenter, liveTvView, channelList, view, keyCode, event);
        });
        return this;
    }

    /**
     * Gaining focus sets focusOnMenu again and shows the sc_tv channels. Losing focus hides
     * menuFavList only while focusOnMenu is still true.
     */
    private void onLiveTvFocus(ListPresenter listPresenter, View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            focusOnMenu = true;
            view.setBackgroundResource(R.drawable.changecolor);
            activity.menuLayoutBinding.menuFavList.setVisibility(View.VISIBLE);
            listPresenter.showKindList(AppMain.kindVals.get(AppMain.getAppRes().getString(R.string.sc_tv)), -1);
        } else if (focusOnMenu) {
            view.setBackgroundColor(Color.parseColor("#00000000"));
            activity.menuLayoutBinding.menuFavList.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the focus-gain branch of onLiveTvFocus, so a click on the already focused item
     * refreshes the list.
     */
    private void openLiveTv(ListPresenter listPresenter, View view) {
        focusOnMenu = true;
        view.setBackgroundResource(R.drawable.changecolor);
        activity.menuLayoutBinding.menuFavList.setVisibility(View.VISIBLE);
        listPresenter.showKindList(AppMain.kindVals.get(AppMain.getAppRes().getString(R.string.sc_tv)), -1);
    }

    /**
     * Only non-UP actions act. DPAD_LEFT acts only when the presenter has rows, so focus never
     * moves into an empty list.
     */
    private boolean onFavKey(ListPresenter listPresenter, View liveTvView, ViewGroup channelList, View menuitem, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            focusOnMenu = true;
            Utils.sendMsg(activity.getHandler(), 18);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && listPresenter.getCount() > 0) {
            //focus to the channel list
            focusOnMenu = false;
            // The menu group is blocked before the channel list takes focus, so focus cannot fall
            // back onto menu items during the move.
            ViewGroup parentGroup = (ViewGroup) liveTvView.getParent();
            ExActCls.Ins().changeViewFocus(parentGroup, false, false);
            parentGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            ExActCls.Ins().changeViewFocus(channelList, true, false);
            MLog.d(logTag, "fav sel Index " + listPresenter.getSelectedIndex());
            // post delays the restore until after the current key event has been handled on the UI
            // thread.
            parentGroup.post(() -> {
                restoreFavFocus(channelList, listPresenter);
            });
        }
        // Returning false even after moving focus lets the view system handle the key as well.
        return false;
    }

    /**
     * Re-enables focus inside the list, then sets the selected index to its own value to apply the
     * selection again to the now focusable rows.
     */
    private static void restoreFavFocus(ViewGroup favList, ListPresenter listPresenter) {
        favList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        MLog.d(logTag, "fav sel Index " + listPresenter.getSelectedIndex());
        listPresenter.setSelectedIndex(listPresenter.getSelectedIndex());
    }

    /**
     * "#00000000" is fully transparent ARGB. The same on/off pattern repeats in setItemHighlight,
     * setTipHighlight, setSwitchHighlight and setDecodeHighlight.
     */
    private static void setFocusHighlight(View item, boolean hasFocus) {
        item.setSelected(hasFocus);
        if (hasFocus) {
            item.setBackgroundResource(R.drawable.changecolor);
        } else {
            item.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onMenuKey(View key, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getHandler(), 18);
        }
        return false;
    }

    /**
     * Message 18 is posted before the check, so it goes out even when nothing changes. Stored
     * value 1 goes with R.string.sf_dec; if it is already 1, only the error toast shows.
     */
    private void selectSoftDecode(View view) {
        Utils.sendMsg(activity.getHandler(), 18);
        if (AppAdapter.Ins().getInt("dec_index") == 1) {
            //当前已是软解
            activity.showToast(AppMain.getAppRes().getString(R.string.change_dec_err));
        } else {
            AppAdapter.Ins().saveInt("dec_index", 1);
            activity.changeDec();
            // Message 3 is delayed by 1000 ms and follows changeDec.
            Utils.sendMsg(activity.getHandler(), 3, 1000L);
            String info = String.format(AppMain.getAppRes().getString(R.string.change_dec), AppMain.getAppRes().getString(R.string.sf_dec));
            activity.showToast(info);
        }
    }

    private static void setItemHighlight(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onDefaultKey(View key, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getHandler(), 18);
        }
        return false;
    }

    /**
     * The dialog receives the expiry flag as it stands at click time.
     */
    private void showPayTips(View view) {
        boolean expire = UsrInfo.Ins().isExpireErr();
        activity.showPayExpireTipsDialog(expire);
    }

    private static void setTipHighlight(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onTipsKey(View key, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getHandler(), 18);
        }
        return false;
    }

    /**
     * Flips the stored flag, then reads it again to build the label, so the text and toast show
     * the state after the flip; a switch from on to off shows the turn_off text inside auto_start.
     */
    private void toggleAutoStart(TextView autoStartView, View view) {
        if (PlayerSettings.getInstance().isAutoStart()) {
            PlayerSettings.getInstance().setAutoStart(false);
        } else {
            PlayerSettings.getInstance().setAutoStart(true);
        }
        String statusName = autoStartView.getContext().getString(PlayerSettings.getInstance().isAutoStart() ? R.string.turn_on : R.string.turn_off);
        String status = autoStartView.getContext().getString(R.string.auto_start, statusName);
        autoStartView.setText(status);
        if (activity != null) {
            activity.showToast(status);
        }
        Utils.sendMsg(activity.getHandler(), 18);
    }

    private static void setSwitchHighlight(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onAutoStartKey(View key, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getHandler(), 18);
        }
        return false;
    }

    private static void setDecodeHighlight(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Same rule as the other key handlers: ignore ACTION_UP, post 18 on MENU, never consume.
     */
    private boolean onDecodeKey(View key, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getHandler(), 18);
        }
        return false;
    }

    /**
     * Mirror of selectSoftDecode, using stored value 0 and R.string.hw_dec.
     */
    private void selectHwDecode(View view) {
        Utils.sendMsg(activity.getHandler(), 18);
        if (AppAdapter.Ins().getInt("dec_index") == 0) {
            //当前已是硬解
            activity.showToast(AppMain.getAppRes().getString(R.string.change_dec_err));
        } else {
            AppAdapter.Ins().saveInt("dec_index", 0);
            activity.changeDec();
            Utils.sendMsg(activity.getHandler(), 3, 1000L);
            String info = String.format(AppMain.getAppRes().getString(R.string.change_dec), AppMain.getAppRes().getString(R.string.hw_dec));
            activity.showToast(info);
        }
    }
}
