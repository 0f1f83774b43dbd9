/*
 * Connects a channel RecyclerView to a ListPresenter. bind stores the list and registers an
 * ItemListener. The listener turns list events into selection changes, updates to the static
 * AppMain playback state, stored kind preferences and messages posted to the activity's handler.
 * bind must run before any key event, because the DPAD_RIGHT path reads the recyclerView that bind
 * sets.
 */
package app.ui.menu;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galroro.MainActivity;
import com.galroro.R;
import com.selvarel.datas.Kind;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.selvarel.ExActCls;
import com.utils.AppMain;

import java.util.List;

import app.adapter.ChannelRepository;
import app.adapter.KindAdapter;
import app.adapter.ListPresenter;
import app.data.Channel;

public class ChannelListBinder {
    private boolean active;
    private ChannelRepository channelRepo;
    private RecyclerView recyclerView;
    private ItemListener itemListener;
    private KindAdapter kindAdapter;
    private ListPresenter listPresenter;
    private MainActivity activity;

    public ChannelListBinder(MainActivity activity, ChannelRepository channelRepo, KindAdapter kindAdapter, ListPresenter listPresenter) {
        this.activity = activity;
        this.channelRepo = channelRepo;
        this.kindAdapter = kindAdapter;
        this.listPresenter = listPresenter;
        this.active = true;
    }

    /**
     * currentKindView must already sit in a ViewGroup parent, because ItemListener casts and keeps
     * that parent in its constructor.
     */
    public ChannelListBinder bind(RecyclerView recyclerView, View currentKindView) {

        this.recyclerView = recyclerView;
        itemListener = new ItemListener(this, currentKindView);
        listPresenter.addAdapterItemListener(itemListener);
        return this;
    }

    /**
     * Static nested class that reaches the binder only through owner; every handler returns early
     * when owner is null.
     */
    private static class ItemListener implements OnAdapterItemListener {
        private ViewGroup parentGroup;
        private View focusView;
        private ChannelListBinder owner;
        private int lastKeyCode;

        public ItemListener(ChannelListBinder owner, View focusView) {
            this.owner = owner;
            this.focusView = focusView;
            // The parent is captured once, so a later reparenting of focusView is not seen.
            parentGroup = (ViewGroup) focusView.getParent();
        }

        @Override
        public void onItemClick(View v, int position) {
            MLog.d("ListListen", "chal onItemClick " + v);
            if (owner == null)
                return;

            // CUR-KIND is copied to PREV-KIND before any change, so the previous kind survives the
            // update below.
            AppAdapter.Ins().saveStr("PREV-KIND", AppAdapter.Ins().getStr("CUR-KIND"));
            owner.listPresenter.selectItem(position);

            // The clicked row is in the favourites list, so selKindIndex moves to the kind named
            // by R.string.sc_tv before the list is looked up.
            //保存选中的直播分类和频道
            Kind selKind = new Kind();
            selKind.setName(owner.activity.getString(R.string.sc_tv));
            // List.indexOf compares with Kind.equals. A matching kind must exist in kindKeys, and
            // position must be a valid index into its channel list, or the get calls throw.
            AppMain.selKindIndex = AppMain.kindKeys.indexOf(selKind);
            List<Channel> chals = AppMain.kindVals.get(AppMain.kindKeys.get(AppMain.selKindIndex).getName());
            AppMain.curChalIndex = position;
            Channel curChal = chals.get(position);
            // CUR-KIND is rewritten only when the kind index actually changes.
            if (AppMain.kindIndex != AppMain.selKindIndex) {
                AppMain.kindIndex = AppMain.selKindIndex;
                AppAdapter.Ins().saveStr("CUR-KIND", AppMain.kindKeys.get(AppMain.kindIndex).getName());
            }
            // Message 3 is sent only when nothing plays or the clicked channel's name differs from
            // the current channel's name; messages 5 and 18 are always sent.
            if (AppMain.curChal == null || !curChal.getName().equals(AppMain.curChal.getName())) {
                Utils.sendMsg(owner.activity.getHandler(), 3);
            }
            Utils.sendMsg(owner.activity.getHandler(), 5);
            Utils.sendMsg(owner.activity.getHandler(), 18);
        }

        @Override
        public void onItemSelected(View v, int position) {
            MLog.d("ListListen", "onItemSelected");
            if (owner == null)
                return;
            owner.listPresenter.selectItem(position);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            if (owner != null) {
                // The channel comes from the presenter rather than from the AppMain lists, and it
                // is passed with the row view to startFavTask.
                Channel chal = owner.listPresenter.getChannel(position);
                owner.activity.startFavTask(chal, v);
            }
        }

        @Override
        public void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            this.lastKeyCode = keyCode;
            if (owner == null)
                return;

            // Hands focus back from the list's container to focusView's container. The list group
            // is changed and blocked first, then the other group is reopened with
            // FOCUS_AFTER_DESCENDANTS, and focusView is focused last. This reverses the DPAD_LEFT
            // move in MenuItemBinder.onFavKey; other keys do nothing.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                ViewGroup favListGroup = (ViewGroup) owner.recyclerView.getParent();
                ExActCls.Ins().changeViewFocus(favListGroup, false, false);
                favListGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ExActCls.Ins().changeViewFocus(parentGroup, true, false);
                parentGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                ExActCls.Ins().changeViewFocus(focusView, true, true);
            }
        }
    }
}
