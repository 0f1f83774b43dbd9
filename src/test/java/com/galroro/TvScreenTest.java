/*
 * Exercises the TV screen of MainActivity with a signed-in account. startSignedIn starts
 * PaidBackend, optionally with a service notice, saves an account and waits until the first
 * channel plays, so each of those tests begins from live playback. Tests press remote keys through
 * onKeyDown and idle the main looper, then read the list panel's RecyclerViews, the menu binding,
 * AppMain's shared channel lists and the settings kept in AppAdapter and PlayerSettings. One test
 * runs EpgAdapter alone in a bare activity, and one sends the boot broadcast without starting the
 * screen.
 */
package com.galroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.paylogin.dialogs.PayExpireTipsDialog;
import com.rendara.data.UsrInfo;
import com.selvarel.datas.EpgObj;
import com.selvarel.datas.SamedayEpgBean;
import com.rendara.utils.AppAdapter;
import com.selvarel.ExActCls;
import com.utils.AppMain;
import com.views.ScrollTextView;
import com.widget.media.IjkVideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.EpgAdapter;
import app.data.PlayerSettings;
import standin.ClientEnv;
import standin.PaidBackend;

/** The TV screen, signed in behind the licence check (the stand-in set to paid by the test). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TvScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PaidBackend backend;
    private MainActivity main;

    /** a device with an account, signed in, with its channel list loaded and playing */
    private void startSignedIn(String notice) throws Exception {
        // The notice is set before the backend starts, so it is in place for the client's first
        // requests.
        backend = new PaidBackend(ClientEnv.dataDir(folder.newFolder("data")));
        backend.notice = notice;
        backend.start().startOn(28087);
        ClientEnv.restart(backend.origin() + "/api/client");
        UsrInfo usrInfo = UsrInfo.Ins();
        // readUserInfo followed by writeUserInfo saves the device account before the activity is
        // built, so the activity's start-up signs in.
        usrInfo.readUserInfo(RuntimeEnvironment.getApplication(), "dev1", "111111", true);
        usrInfo.putInfo("SER_ID", "1001");
        usrInfo.writeUserInfo(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a current channel and running playback, since each test that calls this
        // expects the first channel to be playing.
        ClientEnv.await(() -> AppMain.curChal != null && player().isPlaying(), "the first channel playing");
    }

    @After
    public void tearDown() {
        ExActCls.Ins().stopInitTask(true);
        if (backend != null) backend.stop();
    }

    private IjkVideoView player() {
        return main.findViewById(R.id.video_view);
    }

    private String playing() {
        // The player's first child is a TextView whose text includes the stream address, which the
        // tests match by file name.
        return ((TextView) player().getChildAt(0)).getText().toString();
    }

    private void key(int keyCode) {
        // Sends only the key-down to the activity, then idles the main looper so that its posted
        // work has run.
        main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Waits until the list has laid out a holder for that position, since rows appear only
        // after layout passes on the looper.
        ClientEnv.await(() -> list.findViewHolderForAdapterPosition(position) != null, "row " + position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) throws InterruptedException {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void channelListShowsKindsAndChannelsAndPlaysTheChosenOne() throws Exception {
        startSignedIn(null);
        // Number 1 in the list is News One, the channel the screen starts on.
        assertEquals("News One", AppMain.curChal.getName());
        assertTrue(playing().contains("news1.m3u8"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_panel).getVisibility());
        RecyclerView kinds = main.findViewById(R.id.kind_list);
        RecyclerView chans = main.findViewById(R.id.chan_list);
        // There are five kinds, with Film at index 3; channel rows show the number, a dot and the
        // name.
        assertEquals(5, kinds.getAdapter().getItemCount());
        assertEquals("Film", rowText(kinds, 3, R.id.kind_name));
        assertEquals("1.News One", rowText(chans, 0, R.id.chan_name));
        // The play tag marks the row of the channel on air.
        assertEquals(View.VISIBLE, row(chans, 0).findViewById(R.id.imgPlayTag).getVisibility());

        // Focusing a kind is enough to fill the channel list with that kind. Clicking a channel
        // plays it, saves its kind under CUR-KIND and hides the panel.
        row(kinds, 3).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.Film One", rowText(chans, 0, R.id.chan_name));
        row(chans, 0).performClick();
        ClientEnv.await(() -> playing().contains("film1.m3u8"), "Film One playing");
        assertEquals("Film One", AppMain.curChal.getName());
        assertEquals("Film", AppAdapter.Ins().getStr("CUR-KIND"));
        assertEquals(View.GONE, main.findViewById(R.id.list_panel).getVisibility());
        // the list opens again on the kind that plays
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("3.Film One", rowText(chans, 0, R.id.chan_name));
    }

    @Test
    public void channelUpDownAndTypedNumbers() throws Exception {
        startSignedIn(null);
        key(KeyEvent.KEYCODE_DPAD_UP);
        // UP goes from channel 1 to channel 2; two DOWNs then pass channel 1 and land on Film One.
        assertEquals("News Two", AppMain.curChal.getName());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Film One", AppMain.curChal.getName());

        // A typed digit is applied after the entry pause, covered here by idling 1.5 s of looper
        // time; a number with no channel shows a toast and keeps the current one.
        key(KeyEvent.KEYCODE_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ClientEnv.await(() -> "News Two".equals(AppMain.curChal.getName()), "typed channel 2");
        assertTrue(playing().contains("news2.m3u8"));
        key(KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ClientEnv.await(() -> "There is no channel 9".equals(ShadowToast.getTextOfLatestToast()), "unknown number");
        assertEquals("News Two", AppMain.curChal.getName());
    }

    @Test
    public void epgOfTheSelectedChannelShowsItsDaysAndExpandsOne() throws Exception {
        startSignedIn(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView chans = main.findViewById(R.id.chan_list);
        row(chans, 0).requestFocus();
        RecyclerView epg = main.findViewById(R.id.epg_list);
        // Focusing a channel loads its EPG as one header row per day; the wait covers the
        // backend's reply.
        ClientEnv.await(() -> epg.getAdapter().getItemCount() > 0, "EPG days");
        int days = epg.getAdapter().getItemCount();
        // the last day holds the show on air
        assertTrue(rowText(epg, days - 1, R.id.epg_time_text_v).matches("\\d{4}-\\d{2}-\\d{2}"));
        row(epg, days - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rows added by opening the last day are its shows; the test accepts 1 to 4, with the
        // last one marked as on air.
        int shows = epg.getAdapter().getItemCount() - days;
        assertTrue(shows >= 1 && shows <= 4);
        assertTrue(rowText(epg, days - 1 + shows, R.id.epg_desc).matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}  on air"));

        // another channel's day opens in place, below its own row
        row(chans, 1).requestFocus();
        // The new channel's EPG arrives with every day closed, which is why the count returns to
        // days.
        ClientEnv.await(() -> epg.getAdapter().getItemCount() == days, "the EPG of News Two");
        row(epg, days - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the same day of the new channel adds its shows below the header, which keeps its
        // position.
        assertEquals(days + shows, epg.getAdapter().getItemCount());
        assertTrue(rowText(epg, days - 1, R.id.epg_time_text_v).matches("\\d{4}-\\d{2}-\\d{2}"));

        // RIGHT on a channel goes to the EPG, LEFT comes back
        row(chans, 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(row(epg, 0).isFocused());
        row(epg, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(row(chans, 1).isFocused());
    }

    @Test
    public void aRecycledEpgDayHeaderOpensItsOwnDay() {
        // A bare activity holds the adapter alone, in a 300 by 100 viewport so that scrolling
        // makes RecyclerView reuse holders.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        EpgAdapter adapter = new EpgAdapter(list);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
        List<SamedayEpgBean> days = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            SamedayEpgBean day = new SamedayEpgBean();
            day.setSameDay("day " + i);
            // Each of the 12 days holds one show named after its index.
            day.addEpg(new EpgObj(null, "f", "show " + i, 0, 60, null, null));
            days.add(day);
        }
        adapter.setList(days);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Opening day 0 inserts its show at position 1, so the list has 13 rows.
        first.itemView.performClick();
        // scrolled down until the open day's holder shows another day
        for (int i = 0; i < 12 && first.getAbsoluteAdapterPosition() <= 0; i++) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int at = first.getAbsoluteAdapterPosition();
        // Clicking the reused holder must open the day it now shows, not day 0. For example, at 3
        // it shows day 2: the click closes day 0, day 2 moves to position 2, and its show, read
        // back through getSameDay as show 2, fills position 3. The count stays 13 because one day
        // is open at a time.
        first.itemView.performClick();
        assertEquals(13, adapter.getItemCount());
        assertEquals("show " + (at - 1), adapter.getData().get(at).getSameDay());
    }

    @Test
    public void menuSwitchesDecoderAndAutoStartAndOpensAccountAndFavourites() throws Exception {
        startSignedIn(null);
        key(KeyEvent.KEYCODE_MENU);
        View soft = main.menuLayoutBinding.textSoft;
        soft.performClick();
        // Software decoding is stored as dec_index 1 and turns MediaCodec off; the player stops,
        // then plays again after one second of looper time.
        assertEquals(1, AppAdapter.Ins().getInt("dec_index"));
        assertFalse(PlayerSettings.getInstance().isUsingMediaCodec());
        assertEquals("Now Software decoding", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player().isPlaying());
        key(KeyEvent.KEYCODE_MENU);
        main.menuLayoutBinding.textSoft.performClick();
        // Choosing the decoder already in use gives a toast instead.
        assertEquals("This decoder is already in use", ShadowToast.getTextOfLatestToast());
        main.menuLayoutBinding.textHard.performClick();
        assertTrue(PlayerSettings.getInstance().isUsingMediaCodec());

        TextView autoStart = main.menuLayoutBinding.autoStart;
        boolean before = PlayerSettings.getInstance().isAutoStart();
        autoStart.performClick();
        // Each click flips the auto-start setting, and the label shows the new state: off when it
        // was on before.
        assertEquals(!before, PlayerSettings.getInstance().isAutoStart());
        assertEquals("Start with the device: " + (before ? "off" : "on"), autoStart.getText().toString());

        main.menuLayoutBinding.textPay.performClick();
        ClientEnv.await(() -> ShadowDialog.getLatestDialog() instanceof PayExpireTipsDialog, "account dialog");
        ShadowDialog.getLatestDialog().dismiss();

        key(KeyEvent.KEYCODE_MENU);
        // Marks All channels index 2, Film One, as a favourite directly; focusing the menu's
        // favourites entry then shows that list.
        main.startFavTask(AppMain.kindVals.get("All channels").get(2), null);
        main.menuLayoutBinding.menuFav.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.menuLayoutBinding.menuFavList.getVisibility());
        RecyclerView favs = main.menuLayoutBinding.menuFavLs;
        assertEquals("3.Film One", rowText(favs, 0, R.id.chan_name));
        row(favs, 0).performClick();
        ClientEnv.await(() -> playing().contains("film1.m3u8"), "favourite playing");
        // Playing from favourites stores Favourites as the current kind.
        assertEquals("Favourites", AppAdapter.Ins().getStr("CUR-KIND"));
    }

    @Test
    public void longPressAddsOrRemovesAFavourite() throws Exception {
        startSignedIn(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView chans = main.findViewById(R.id.chan_list);
        // A long press toggles the channel in the Favourites kind and in FAV-LIST, which stores
        // channel names, and shows or hides its tag.
        row(chans, 1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> favs = AppMain.kindVals.get("Favourites");
        assertEquals("News Two", ((app.data.Channel) favs.get(0)).getName());
        assertEquals(Arrays.asList("News Two"), AppAdapter.Ins().getObj("FAV-LIST"));
        assertEquals(View.VISIBLE, row(chans, 1).findViewById(R.id.imgFavTag).getVisibility());
        row(chans, 1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list fetched once is the same object that the second press empties.
        assertTrue(favs.isEmpty());
        assertEquals(View.GONE, row(chans, 1).findViewById(R.id.imgFavTag).getVisibility());
    }

    @Test
    public void bootStartsTheScreenOnlyWhenAutoStartIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-start off, the boot broadcast starts nothing. With it on, MainActivity starts
        // in a new task, which a start from a non-activity context needs.
        PlayerSettings.getInstance().setAutoStart(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        PlayerSettings.getInstance().setAutoStart(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noticeOfTheServiceScrolls() throws Exception {
        // The notice passed to the backend is shown in the scrolling line.
        startSignedIn("Welcome to the new season");
        ScrollTextView notice = main.findViewById(R.id.scroll_text);
        ClientEnv.await(() -> "Welcome to the new season".contentEquals(notice.getText()), "notice");
        assertEquals(View.VISIBLE, main.findViewById(R.id.notice_box).getVisibility());
        // TextView runs a marquee while it is selected, so both the selection and the ellipsize
        // mode are checked.
        assertTrue(notice.isSelected());
        assertEquals(TextUtils.TruncateAt.MARQUEE, notice.getEllipsize());
    }
}
