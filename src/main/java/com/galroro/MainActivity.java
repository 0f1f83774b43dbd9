/*
 * Runs the live-TV screen. Keys open the channel list or the menu, step through channels, or
 * collect typed digits, and every change of channel ends in playCurrent, which reads the shared
 * AppMain tables of kinds, channels and indexes. Messages from other threads and from ExActCls
 * come back through one main-looper handler keyed by message number. MainActListener turns account
 * reports into loading channels, playing, showing the notice or opening the registration dialogs;
 * createActer registers it before the init task starts, and execExDestroy removes and releases it
 * so late reports are dropped.
 */
package com.galroro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.acts.PayLoginQRCodeActPage;
import com.dream.paylogin.dialogs.PayLoginOpDialog;
import com.dream.paylogin.dialogs.PayRegOpDialog;
import com.dream.paylogin.utils.MsgUtils;
import com.galroro.databinding.MainActivityBinding;
import com.galroro.databinding.MenuLayoutBinding;
import com.galroro.databinding.ScrollTextBinding;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.selvarel.ExActCls;
import com.selvarel.parsers.ChalUtils;
import com.utils.AppMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.ChannelRepository;
import app.adapter.EpgAdapter;
import app.adapter.KindAdapter;
import app.adapter.ListPresenter;
import app.data.Channel;
import app.data.PlayerSettings;
import app.ui.menu.ChannelListBinder;
import app.ui.menu.MenuItemBinder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The live-TV screen: the player, the channel list (OK), the menu (MENU), channel up and down,
 * typed channel numbers, the EPG of the selected channel and the service's notice. As a
 * PayLoginActPage it hosts the account dialogs.
 */
public class MainActivity extends PayLoginActPage {
    /** how long typed digits wait for the next one */
    private static final long NUMBER_DELAY_MS = 1500L;
    /**
     * Messages to this handler land in handleMessage by their what code: 1 plays the URL in obj, 3
     * plays the current channel, 5 redraws the favourites, 18 closes the menu, 55 fills the EPG
     * from the bundle's load_datas list and 56 empties it. Other codes return false, so the
     * Handler's own handleMessage runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    private MainActListener actListener;
    private MainActivityBinding binding;
    private ScrollTextBinding noticeBinding;
    public MenuLayoutBinding menuLayoutBinding;
    private PopupWindow menuPopup;
    private KindAdapter kindAdapter;
    private ListPresenter chanPresenter;
    private ListPresenter favPresenter;
    private EpgAdapter epgAdapter;
    private final StringBuilder typedNumber = new StringBuilder();
    /**
     * One Runnable is kept in a field because removeCallbacks matches by identity; a fresh method
     * reference on each key would leave earlier switches still pending.
     */
    private final Runnable switchToTypedNumber = this::switchToTypedNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.main_activity);
        noticeBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.scroll_text, binding.noticeBox, true);
        // The notice stays hidden until onInfo brings a non-empty message.
        binding.noticeBox.setVisibility(View.GONE);

        kindAdapter = new KindAdapter(binding.kindList);
        binding.kindList.setLayoutManager(new LinearLayoutManager(this));
        binding.kindList.setAdapter(kindAdapter);
        // Focusing a kind row fills the channel column with that kind's channels, with the playing
        // channel selected if the kind holds it.
        kindAdapter.setOnItemFocusChangeListener((view, position, hasFocus) -> {
            // after the layout pass that may move the focus
            if (hasFocus) handler.post(() -> showKind(position));
        });
        kindAdapter.setOnItemKeyListener((view, position, event, keyCode) -> {
            // Right moves to the channel column at its selected row, clamped to 0 because
            // showKindList leaves -1 when the playing channel is not in the kind.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) chanPresenter.setSelectedIndex(Math.max(chanPresenter.getSelectedIndex(), 0));
        });
        chanPresenter = new ListPresenter(binding.chanList);
        chanPresenter.addAdapterItemListener(new ChannelListener());
        epgAdapter = new EpgAdapter(binding.epgList);
        binding.epgList.setLayoutManager(new LinearLayoutManager(this));
        binding.epgList.setAdapter(epgAdapter);
        epgAdapter.setOnItemKeyListener((view, position, event, keyCode) -> {
            // Left from the EPG goes back to the channel column the same way, with row -1 becoming
            // row 0.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) chanPresenter.setSelectedIndex(Math.max(chanPresenter.getSelectedIndex(), 0));
        });

        menuLayoutBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.menu_layout, null, false);
        // Focusable, so keys go to the menu while it is open; it is as wide as its content and as
        // tall as the screen.
        menuPopup = new PopupWindow(menuLayoutBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        favPresenter = new ListPresenter(menuLayoutBinding.menuFavLs);
        new MenuItemBinder(this, menuPopup)
                .bindSimpleKey(menuLayoutBinding.nowMenuVer)
                .bindSoftDecode(menuLayoutBinding.textSoft)
                .bindHwDecode(menuLayoutBinding.textHard)
                .bindPayTips(menuLayoutBinding.textPay)
                .bindAutoStart(menuLayoutBinding.autoStart)
                .bindLiveTv(menuLayoutBinding.menuFav, favPresenter, menuLayoutBinding.menuFavList);
        new ChannelListBinder(this, new ChannelRepository(), kindAdapter, favPresenter)
                .bind(menuLayoutBinding.menuFavLs, menuLayoutBinding.menuFav);
        // The auto-start label shows the stored setting, and the version row shows the build's
        // version name.
        menuLayoutBinding.autoStart.setText(getString(R.string.auto_start,
                getString(PlayerSettings.getInstance().isAutoStart() ? R.string.turn_on : R.string.turn_off)));
        menuLayoutBinding.nowMenuVer.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    protected void createActer() {
        // The listener is added before initApp and startInitTask so the task's reports reach this
        // screen; initApp also receives this screen's handler.
        actCls = ExActCls.Ins();
        actListener = new MainActListener(this);
        actCls.addActListener(actListener);
        ExActCls.Ins().initApp(getApplicationContext(), handler);
        actCls.startInitTask();
    }

    @Override
    protected void execExDestroy() {
        if (actCls != null) {
            actCls.delActListener(actListener);
        }
        // release() clears the listener's activity reference, so any report that still arrives is
        // ignored by its null checks; the menu popup is dismissed with the screen.
        actListener.release();
        menuPopup.dismiss();
        super.execExDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the QR page stored an account handed over: sign in with it
        if (requestCode == PayLoginQRCodeActPage.REQUEST_CODE_QR_CODE && resultCode == RESULT_OK && actCls != null) {
            actCls.startInitTask(true, true);
        }
    }

    @Override
    protected void onPayMessage(Class cls, String msg) {
        showToast(msg);
        // sign-in or registration answered: an accepted account closes the dialogs, else the form opens again
        if (cls == PayLoginOpDialog.class || cls == PayRegOpDialog.class) {
            if (UsrInfo.Ins().isLoginOK()) {
                hidePayAllDialog();
            } else if (cls == PayLoginOpDialog.class) {
                payLoginOpDialog.reset();
            } else {
                payRegOpDialog.reset();
            }
        }
    }

    /** a device without an account is told to register; other failures go to the dispatcher */
    private void showLoginFailure() {
        if (UsrInfo.Ins().isInfoErr()) {
            showPayRegTipsDialog();
        } else {
            showActDialog();
        }
    }

    public void showToast(String msg) {
        MsgUtils.showToastNormalCenter(this, msg);
    }

    public Handler getHandler() {
        return handler;
    }

    /** applies the decoder of "dec_index" (1 software, 0 hardware) to the player settings */
    public void changeDec() {
        // A dec_index of 0 turns MediaCodec on and 1 turns it off; stopPlayback ends the current
        // stream, so nothing keeps playing under the old setting.
        PlayerSettings.getInstance().setUsingMediaCodec(AppAdapter.Ins().getInt("dec_index") == 0);
        binding.videoView.stopPlayback();
    }

    /** adds the channel to the favourites, or removes it, and the favourites kind follows */
    public void startFavTask(Channel chal, View view) {
        // Favourites are stored as channel names under FAV-LIST; a missing list starts empty.
        ArrayList<String> favs = (ArrayList<String>) AppAdapter.Ins().getObj("FAV-LIST");
        if (favs == null) favs = new ArrayList<>();
        // This is the very list that the favourites kind holds, so a change here shows in
        // favPresenter on refresh; that kind must be present in kindVals.
        List<Channel> favChals = AppMain.kindVals.get(getString(R.string.sc_tv));
        // The flag flips first and the branch reads the new value. A channel that was not a
        // favourite is appended to both lists; one that was is removed, by its first matching name
        // in favs.
        chal.setFavorite(!chal.isFavorite());
        if (chal.isFavorite()) {
            favs.add(chal.getName());
            favChals.add(chal);
        } else {
            favs.remove(chal.getName());
            favChals.remove(chal);
        }
        AppAdapter.Ins().saveObj("FAV-LIST", favs);
        // The channel column redraws too, so its row shows the new favourite state.
        chanPresenter.refresh();
        favPresenter.refresh();
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                play((String) msg.obj);
                break;
            case 3:
                playCurrent();
                break;
            case 5:
                favPresenter.refresh();
                break;
            case 18:
                menuPopup.dismiss();
                break;
            case 55:
                epgAdapter.collapseExpanded();
                epgAdapter.setList(msg.getData().getParcelableArrayList("load_datas"));
                break;
            case 56:
                epgAdapter.collapseExpanded();
                epgAdapter.setList(null);
                break;
            default:
                return false;
        }
        return true;
    }

    /** plays channel curChalIndex of kind kindIndex: it becomes AppMain.curChal */
    private void playCurrent() {
        // Nothing plays until the channel tables are loaded.
        if (AppMain.kindKeys == null) return;
        List<Channel> chals = AppMain.kindVals.get(AppMain.kindKeys.get(AppMain.kindIndex).getName());
        if (chals == null || chals.isEmpty()) return;
        // An index past either end falls back to the first channel: index 12 in a 10-channel kind,
        // or index -1, plays channel 0.
        if (AppMain.curChalIndex < 0 || AppMain.curChalIndex >= chals.size()) AppMain.curChalIndex = 0;
        AppMain.curChal = chals.get(AppMain.curChalIndex);
        // Saved by name under CUR-CHAL; the kind is saved under CUR-KIND wherever a kind is
        // chosen.
        AppAdapter.Ins().saveStr("CUR-CHAL", AppMain.curChal.getName());
        String url = AppMain.curChal.getUrl();
        // A URL containing youtube goes to ExActCls.parseYoutube with this handler instead of
        // straight to the video view.
        if (url != null && url.contains("youtube")) {
            ExActCls.Ins().parseYoutube(url, handler);
        } else {
            play(url);
        }
        // Both lists redraw so their mark of the playing channel moves with it.
        chanPresenter.refresh();
        favPresenter.refresh();
    }

    private void play(String url) {
        binding.videoView.setVideoPath(url);
        binding.videoView.start();
    }

    private void showKind(int position) {
        // selKindIndex is the kind being browsed and kindIndex the kind that plays; they differ
        // until a channel of the browsed kind is clicked.
        AppMain.selKindIndex = position;
        chanPresenter.showKindList(AppMain.kindVals.get(AppMain.kindKeys.get(position).getName()), -1);
    }

    private void showChannelList() {
        if (AppMain.kindKeys == null) return;
        binding.listPanel.setVisibility(View.VISIBLE);
        // The selection is set before the rows so the first binding already highlights the playing
        // kind.
        kindAdapter.setSelectedPosition(AppMain.kindIndex);
        kindAdapter.setList(AppMain.kindKeys);
        showKind(AppMain.kindIndex);
        // once laid out, the playing kind's row takes the focus from the row that took it on showing
        kindAdapter.focusPosition(AppMain.kindIndex);
    }

    private void showMenu() {
        menuPopup.showAtLocation(binding.getRoot(), Gravity.END | Gravity.TOP, 0, 0);
        // once the popup's window is there
        menuLayoutBinding.menuFav.post(menuLayoutBinding.menuFav::requestFocus);
    }

    /** the next (+1) or previous (-1) channel of the kind that plays */
    private void changeChannel(int step) {
        if (AppMain.kindKeys == null) return;
        // Wraps round: with 10 channels, step -1 from index 0 gives (0 - 1 + 10) % 10 = 9, and
        // step +1 from 9 gives 0. Adding the count keeps the sum from going negative.
        int count = AppMain.kindVals.get(AppMain.kindKeys.get(AppMain.kindIndex).getName()).size();
        AppMain.curChalIndex = (AppMain.curChalIndex + step + count) % count;
        // Message 3 plays the new index through playCurrent.
        Utils.sendMsg(handler, 3);
    }

    /** the typed number names a channel of the whole list */
    private void switchToTypedNumber() {
        String number = typedNumber.toString();
        typedNumber.setLength(0);
        if (AppMain.kindKeys == null) return;
        // A typed number is looked up in the first kind only, and a hit makes that kind both the
        // playing and the browsed one.
        String all = AppMain.kindKeys.get(0).getName();
        // numToChal emits the channel's index, which is delivered on the main thread and played;
        // on failure, a toast names the typed digits.
        ChalUtils.numToChal(number, AppMain.kindVals.get(all))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    AppMain.kindIndex = AppMain.selKindIndex = 0;
                    AppMain.curChalIndex = index;
                    AppAdapter.Ins().saveStr("CUR-KIND", all);
                    playCurrent();
                }, error -> showToast(getString(R.string.no_channel_number, number)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // keyCode minus KEYCODE_0 gives the digit, so pressing 1 then 2 builds "12". Each
            // digit cancels the pending switch and restarts the 1.5 s wait, so the switch runs
            // once, after the last digit.
            typedNumber.append(keyCode - KeyEvent.KEYCODE_0);
            handler.removeCallbacks(switchToTypedNumber);
            handler.postDelayed(switchToTypedNumber, NUMBER_DELAY_MS);
            return true;
        }
        boolean listShown = binding.listPanel.getVisibility() == View.VISIBLE;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showChannelList();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (listShown) break;
                // Up and down change channel only while the list is hidden; while it is shown they
                // fall through to super.onKeyDown. Up steps forward (+1).
                changeChannel(keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (!listShown) break;
                // Back closes a shown list; with no list shown it goes to super.onKeyDown.
                binding.listPanel.setVisibility(View.GONE);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** the rows of the channel column: play, show the EPG, mark favourites, move left or to the EPG */
    private class ChannelListener implements OnAdapterItemListener {
        @Override
        public void onItemClick(View v, int position) {
            if (AppMain.kindKeys.get(AppMain.selKindIndex).getName().equals(getString(R.string.decoder))) {
                // the decoder kind: hardware (0) or software (1), as the menu items choose it
                (position == 0 ? menuLayoutBinding.textHard : menuLayoutBinding.textSoft).performClick();
                return;
            }
            // Clicking a channel makes the browsed kind the playing one, stores that kind, hides
            // the list and asks for playCurrent through message 3.
            AppMain.kindIndex = AppMain.selKindIndex;
            AppMain.curChalIndex = position;
            AppAdapter.Ins().saveStr("CUR-KIND", AppMain.kindKeys.get(AppMain.kindIndex).getName());
            binding.listPanel.setVisibility(View.GONE);
            Utils.sendMsg(handler, 3);
        }

        @Override
        public void onItemSelected(View v, int position) {
            // Selection follows the focus. The yyyy.MM.dd date uses Locale.ENGLISH so its digits
            // stay ASCII, and a channel without an EPG id leaves the EPG column as it was.
            chanPresenter.selectItem(position);
            String epgId = chanPresenter.getChannel(position).getEpg();
            if (epgId != null) {
                String today = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(new Date());
                ExActCls.Ins().loadForeshow(getApplicationContext(), epgId, today, handler);
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            startFavTask(chanPresenter.getChannel(position), v);
        }

        @Override
        public void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left returns to the browsed kind's row; right enters the EPG only when it has
                // rows, so focus is never sent to an empty list.
                kindAdapter.focusPosition(AppMain.selKindIndex);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && epgAdapter.getItemCount() > 0) {
                binding.epgList.requestFocus();
            }
        }
    }

    /**
     * the account reports, and what the screen does on them: load the channels and look for an
     * update, play when the channels are there, show the notice, or tell why there are none
     */
    private static class MainActListener extends AbsActListener {
        /**
         * Cleared by release(); each report checks it, so reports that arrive after the screen is
         * destroyed do nothing.
         */
        private MainActivity activity;

        MainActListener(MainActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            if (activity != null) {
                // After a successful sign-in, the channel list is scanned and ExActCls is passed
                // to scanConfig.
                ExActCls.Ins().scanChalList(activity.getApplicationContext());
                activity.scanConfig(ExActCls.Ins());
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
            // Copied once so the check and the use see the same reference even if release() runs
            // in between.
            MainActivity host = activity;
            if (host != null) {
                host.runOnUiThread(host::showLoginFailure);
            }
        }

        @Override
        public void onGetDataOver() {
            MainActivity host = activity;
            if (host != null) {
                // The channel data is in, so message 3 plays the current channel.
                Utils.sendMsg(host.handler, 3);
            }
        }

        @Override
        public void onInfo(String title, String msg) {
            MainActivity host = activity;
            if (host != null) {
                host.runOnUiThread(() -> {
                    // A null or empty message hides the box; the message is still passed on to the
                    // scrolling text.
                    host.binding.noticeBox.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
                    host.noticeBinding.scrollText.scroll(msg);
                });
            }
        }

        @Override
        public void release() {
            super.release();
            activity = null;
        }
    }
}
