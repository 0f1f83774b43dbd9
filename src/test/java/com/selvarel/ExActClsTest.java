package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rendara.data.UsrInfo;
import com.rendara.data.UsrInfoTest;
import com.rendara.utils.AppAdapter;
import com.selvarel.datas.Kind;
import com.selvarel.datas.SamedayEpgBean;
import com.selvarel.parsers.ChalUtils;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.data.EpgDatabase;
import standin.ActRecorder;
import standin.BackendStandIn;
import standin.ClientEnv;
import standin.PaidBackend;

/** The client's jobs through ExActCls as AppMain sets it up, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExActClsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so tearDown can stop it; it stays null when a test never calls start.
     */
    private BackendStandIn backend;
    private Application app;
    private final ActRecorder listener = new ActRecorder();

    private ExActCls start(BackendStandIn standIn) throws Exception {
        backend = standIn.start();
        app = ClientEnv.restart(backend.origin() + "/api/client");
        ExActCls.Ins().addActListener(listener);
        return ExActCls.Ins();
    }

    /** signs in behind the licence check: the stand-in set to paid by the test */
    private ExActCls signedIn() throws Exception {
        ExActCls client = start(new PaidBackend(ClientEnv.dataDir(folder.getRoot())));
        client.startInitTask("dev1", "pw1", true, true);
        listener.await("onToken");
        return client;
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        ExActCls.Ins().stopInitTask(true);
        if (backend != null) backend.stop();
    }

    @Test
    public void loginIsRefusedAsExpired() throws Exception {
        start(new BackendStandIn(folder.getRoot())).startInitTask("dev1", "pw1", true, true);
        listener.await("onFailed");
        assertTrue(UsrInfo.Ins().isExpireErr());
        assertTrue(UsrInfo.Ins().getErrTips().contains("10016"));
        assertFalse(listener.events.contains("onSuccess"));
    }

    @Test
    public void paidLoginRunsTheHeartbeat() throws Exception {
        signedIn();
        assertTrue(UsrInfo.Ins().isLoginOK());
        assertEquals("1001", UsrInfo.Ins().getInfo("SER_ID"));
        // Compared as a whole list, so an extra or reordered event, such as an onFailed, fails the
        // test.
        assertEquals(Arrays.asList("onSuccess", "onToken"), listener.events);
    }

    @Test
    public void rechargeIsAnsweredUnpaid() throws Exception {
        ExActCls client = start(new BackendStandIn(folder.getRoot()));
        client.startInitTask("dev1", "pw1", true, true);
        listener.await("onFailed");
        client.pay(app, "12345678", "card-pw");
        listener.await("onPay:false");
        assertTrue(listener.payTips.contains("card not paid"));
        UsrInfoTest.assertNotLogged("card-pw");
    }

    @Test
    public void channelListFillsTheKindsAndRestoresTheSelection() throws Exception {
        ExActCls client = signedIn();
        // Saved before the scan so that it can restore them; kindIndex 2 and curChalIndex 1 below
        // are their expected positions.
        AppAdapter.Ins().saveStr("CUR-KIND", "News");
        AppAdapter.Ins().saveStr("CUR-CHAL", "News Two");
        AppAdapter.Ins().saveObj("FAV-LIST", new ArrayList<>(Arrays.asList("Film One", "Gone")));
        // The first scan and onStop are issued while ten submitted tasks sit blocked on this
        // latch; after it opens, the second scan must still bring onGetDataOver.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 10; i++) client.submitTask(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        client.scanChalList(app);
        client.onStop(app);
        busy.countDown();
        client.scanChalList(app);
        listener.await("onGetDataOver");

        List<String> kinds = new ArrayList<>();
        for (Kind kind : AppMain.kindKeys) kinds.add(kind.getName());
        assertEquals(Arrays.asList("All channels", "Favourites", "News", "Film", "Decoder"), kinds);
        assertEquals(3, AppMain.kindVals.get("All channels").size());
        assertEquals(3, AppMain.kindVals.get("Film").get(0).getOrder());
        assertEquals("Film One", AppMain.kindVals.get("Favourites").get(0).getName());
        // The stored favourites must lose "Gone", so the scan rewrites FAV-LIST rather than only
        // reading it.
        assertEquals(Arrays.asList("Film One"), AppAdapter.Ins().getObj("FAV-LIST"));
        assertEquals(2, AppMain.kindVals.get("Decoder").size());
        // In the asserted kind order, index 0 is "All channels", 1 is "Favourites" and 2 is
        // "News", the saved CUR-KIND.
        assertEquals(2, AppMain.kindIndex);
        assertEquals(1, AppMain.curChalIndex);
        // Java serialization throws if the channel, or a field it holds, is not Serializable, and
        // that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(AppMain.kindVals.get("Film").get(0));
    }

    @Test
    public void playbackListIsStoredInTheEpgDatabase() throws Exception {
        signedIn().scanEpgList(app);
        // No event marks the end of the playback scan, so the count is polled every 100 ms for up
        // to 10 s.
        for (int i = 0; i < 100 && EpgDatabase.getInstance().getPlayBackCount() < 2; i++) Thread.sleep(100);
        assertEquals(2, EpgDatabase.getInstance().getPlayBackCount());
        assertEquals("新聞", EpgDatabase.getInstance().getPlayBackData("news1").getName());
    }

    @Test
    public void epgOfADayComesGroupedAndABadReplyFails() throws Exception {
        ExActCls client = signedIn();
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the Looper recycles each Message once handleMessage returns,
                // which would clear the stored one.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
        client.loadForeshow(app, "News One", ClientEnv.today(), handler);
        awaitMessage(messages, 1);
        assertEquals(55, messages.get(0).what);
        ArrayList<SamedayEpgBean> days = messages.get(0).getData().getParcelableArrayList("load_datas");
        int started = 0;
        for (SamedayEpgBean day : days) started += day.getEpgList().size();
        assertEquals(4, started);
        // ClientEnv.dataDir writes "Show i+3" for i from -3 to 1, each lasting an hour from now
        // plus i hours, so "Show 3" (i = 0) runs now and "Show 4" starts when it ends.
        assertEquals("Show 3", EpgDatabase.getInstance().getCurrentTitle("News One"));
        assertEquals("Show 4", EpgDatabase.getInstance().getNextTitle("News One"));

        client.loadForeshow(app, "Nobody", ClientEnv.today(), handler);
        awaitMessage(messages, 2);
        assertEquals(56, messages.get(1).what);
        client.loadForeshow(app, "News One", "2000.01.01", handler);
        awaitMessage(messages, 3);
        assertEquals(56, messages.get(2).what);
    }

    @Test
    public void channelNumberGivesItsIndex() {
        List<app.data.Channel> chals = Arrays.asList(new app.data.Channel(), new app.data.Channel());
        // Number 2 in a two-item list gives index 1; "3" is past the list and "x" is not a number,
        // and both end the Observable with an error and no value.
        assertEquals(Integer.valueOf(1), ChalUtils.numToChal("2", chals).blockingFirst());
        ChalUtils.numToChal("3", chals).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertNoValues().assertError(Throwable.class);
        ChalUtils.numToChal("x", chals).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertNoValues().assertError(Throwable.class);
    }

    /**
     * Idles the main looper each round so that posted messages reach the handler, for up to 200
     * rounds of 100 ms; the exact count check also fails on extra messages.
     */
    private static void awaitMessage(List<Message> messages, int count) throws InterruptedException {
        for (int i = 0; i < 200 && messages.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, messages.size());
    }
}
