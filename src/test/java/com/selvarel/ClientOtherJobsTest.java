package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.GLangParam;
import com.google.gson.JsonObject;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import org.apache.ftpserver.FtpServer;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.search.title.SpeechOptions;
import standin.ActRecorder;
import standin.BackendStandIn;
import standin.ClientEnv;
import standin.FtpStandIn;
import standin.PaidBackend;
import standin.Tls;

/** The client's other jobs through ExActCls as AppMain sets it up, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ClientOtherJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<BackendStandIn> servers = new ArrayList<>();
    private final ActRecorder listener = new ActRecorder();
    /**
     * Copies of handled messages accumulate here, and tests read them by index in arrival order.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A Message is recycled once handling returns, so a copy is kept for the assertions to
            // read later.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    private File data;
    private Application app;

    private ExActCls start(BackendStandIn standIn) throws Exception {
        servers.add(standIn.start());
        app = ClientEnv.restart(standIn.origin() + "/api/client");
        ExActCls.Ins().addActListener(listener);
        return ExActCls.Ins();
    }

    /** a refused sign-in: the client knows its hosts afterwards */
    private ExActCls refused() throws Exception {
        data = ClientEnv.dataDir(folder.newFolder("data"));
        ExActCls client = start(new BackendStandIn(data));
        client.startInitTask("dev1", "pw1", true, true);
        listener.await("onFailed");
        return client;
    }

    /** signed in behind the licence check (the stand-in set to paid), with the channel list */
    private ExActCls signedInWithChannels() throws Exception {
        data = ClientEnv.dataDir(folder.newFolder("data"));
        ExActCls client = start(new PaidBackend(data));
        client.startInitTask("dev1", "pw1", true, true);
        // The channel scan starts only once the token has arrived, and onGetDataOver marks the
        // list as read.
        listener.await("onToken");
        client.scanChalList(app);
        listener.await("onGetDataOver");
        return client;
    }

    @After
    public void tearDown() {
        // Ends any sign-in task a helper started before the servers it talks to are stopped.
        ExActCls.Ins().stopInitTask(true);
        for (BackendStandIn server : servers) server.stop();
    }

    @Test
    public void voiceSwitchesToTheNamedChannelOrHandsOtherSourcesOn() throws Exception {
        ExActCls client = signedInWithChannels();
        MeanParser mean = new MeanParser(SpeechOptions.LIVE);
        mean.parseTitleText(app, "打开Film One");
        client.handleSpeechPlayResultTask(handler, 0, mean, null);
        // A channel switch sends message 3 and then 28, which carries the text to speak; the named
        // channel is index 2 in the scanned list.
        awaitMessages(2);
        assertEquals(3, messages.get(0).what);
        assertEquals(28, messages.get(1).what);
        assertEquals("Switching to Film One", messages.get(1).getData().getString("speech_final_speak"));
        assertEquals(2, AppMain.curChalIndex);

        // With a source key and a title, the same call hands the title to another source: message
        // 27 carries the TitleData, followed by 28.
        mean.setSrcKey("VOD_12");
        TitleData title = new TitleData("Film One", null);
        client.handleSpeechPlayResultTask(handler, 0, mean, title);
        awaitMessages(4);
        assertEquals(27, messages.get(2).what);
        assertEquals(title, messages.get(2).getData().getParcelable("speech_oth_app_submit_titledata"));
        assertEquals(28, messages.get(3).what);
    }

    @Test
    public void voiceResultPageListsMatchingTitles() throws Exception {
        ExActCls client = signedInWithChannels();
        MeanParser mean = new MeanParser(SpeechOptions.LIVE);
        // Query "News", page 0, at most 10 rows; the page comes back as message 40 with the two
        // matching titles in order.
        mean.setQueryDBCon("News");
        mean.setPageIndex(0);
        mean.setDbLimit(10);
        client.handleSpeechResultPage(handler, 40, mean);
        awaitMessages(1);
        assertEquals(40, messages.get(0).what);
        ArrayList<TitleData> titles = messages.get(0).getData().getParcelableArrayList("speech_final_page_result");
        assertEquals(Arrays.asList(new TitleData("News One", null), new TitleData("News Two", null)), titles);
    }

    @Test
    public void titlesAreTranslatedAndTheTranslationsCached() throws Exception {
        ExActCls client = refused();
        File table = folder.newFile("words.txt");
        // Each line of the table is tab-separated: source text, language code, translation.
        Files.write(table.toPath(), "新闻一台\ten\tNews One\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("translation.table", table.getAbsolutePath());
        // initApp reports completion as message 0 before any translation is requested.
        client.initApp(app, handler);
        awaitMessages(1);
        assertEquals(0, messages.get(0).what);

        // The table file is deleted after the first round, so the second round can only get the
        // translation from the cache; results arrive as messages 1 and 2.
        for (int round = 0; round < 2; round++) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("speech_final_page_result", new ArrayList<>(Arrays.asList(new TitleData("新闻一台", null), new TitleData("Film One", null))));
            client.startSpeechDatasTransTask(app, handler, bundle);
            awaitMessages(2 + round);
            Message result = messages.get(1 + round);
            assertEquals(29, result.what);
            ArrayList<TitleData> titles = result.getData().getParcelableArrayList("speech_final_page_result");
            assertEquals("News One", titles.get(0).getShowName());
            // A title with no table entry keeps its own name.
            assertEquals("Film One", titles.get(1).getShowName());
            // the second round reads the cache alone
            assertEquals("News One", TranslationDBMgr.Ins().queryTranslationEntry("新闻一台", "en").getTranslationText());
            table.delete();
        }
        // Both clear calls empty their tables: neither the translation nor the inserted language
        // can be queried afterwards.
        TranslationDBMgr.Ins().clearTranslationEntrysData();
        assertNull(TranslationDBMgr.Ins().queryTranslationEntry("新闻一台", "en"));
        GLangParam lang = new GLangParam();
        lang.setCode("en");
        TranslationDBMgr.Ins().insertGLangParam(lang);
        TranslationDBMgr.Ins().clearGLangParamsData();
        assertNull(TranslationDBMgr.Ins().queryGLangParam("en"));
    }

    @Test
    public void youtubePageGivesIts720pStreamAndTheCountryItsCode() throws Exception {
        File dir = folder.newFolder("https");
        BackendStandIn https = new BackendStandIn(dir).startHttps(443, Tls.serverContext());
        servers.add(https);
        ExActCls client = refused();
        // The page holds a decoy script src ending in .m3u8 and a hlsManifestUrl with escaped
        // slashes, which must be unescaped to reach the manifest.
        Files.write(new File(data, "watch").toPath(), ("<script src=\"x.m3u8\"></script>{\"hlsManifestUrl\":"
                + "\"https:\\/\\/manifest.video.example\\/hls\\/list.m3u8\"}").getBytes(StandardCharsets.UTF_8));
        new File(dir, "hls").mkdirs();
        // CRLF line ends, as some servers send them
        Files.write(new File(dir, "hls/list.m3u8").toPath(), ("#EXTM3U\r\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1,CODECS=\"avc1,mp4a\",RESOLUTION=640x360\r\nhttps://v.example/360.m3u8\r\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2,RESOLUTION=1280x720\r\nhttps://v.example/720.m3u8\r\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "en").toPath(), "{\"location\":{\"country_code\":\"CN\"}}".getBytes(StandardCharsets.UTF_8));

        client.parseYoutube(servers.get(1).origin() + "/watch", handler);
        awaitMessages(1);
        assertEquals(1, messages.get(0).what);
        assertEquals("https://v.example/720.m3u8", messages.get(0).obj);

        client.closeChina(app, handler);
        awaitMessages(2);
        assertEquals(20, messages.get(1).what);
        assertEquals("CN", messages.get(1).obj);
        https.stop();
        servers.remove(https);
        client.closeChina(app, handler);
        awaitMessages(3);
        assertNull(messages.get(2).obj);
    }

    @Test
    public void updateApkIsDownloadedFromTheDataHost() throws Exception {
        ExActCls client = refused();
        new File(data, "static/app").mkdirs();
        // The update URL is relative and resolves against the data host; the download is saved as
        // hqtv.apk under the app's root path and reported through onUpdate with the tips text.
        Files.copy(Paths.get("target/hqtv.ap_"), new File(data, "static/app/hqtv.apk").toPath());
        UpdateApp update = new UpdateApp();
        update.setPackageName(app.getPackageName());
        update.setUrl("/static/app/hqtv.apk");
        update.setVersion(20240912);
        update.setTips("New version");
        client.downloadUpdate(app, update);
        listener.await("onUpdate:New version");
        assertEquals(new File(Utils.getRootPath(app), "hqtv.apk"), listener.updateFile);
    }

    @Test
    public void refusedLoginUploadsTheLog() throws Exception {
        File uploads = folder.newFolder("ftp");
        FtpServer ftp = FtpStandIn.start(uploads);
        try {
            refused();
            listener.await("feedback:Log upload: done");
        } finally {
            ftp.stop();
        }
        File[] files = uploads.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("-dream_log.txt"));
        assertFalse(files[0].getName().contains("pw1"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("method=1-1-2"));
    }

    @Test
    public void batchRegistersAndRechargesEachDevice() throws Exception {
        // Records registration and recharge calls in the order the backend sees them.
        List<String> requests = new CopyOnWriteArrayList<>();
        File dir = folder.newFolder("batch");
        ExActCls client = start(new BackendStandIn(dir) {
            @Override
            protected String account(String method, JsonObject params) {
                requests.add("reg " + params.get("device_id").getAsString());
                return super.account(method, params);
            }

            @Override
            protected String recharge(JsonObject params) {
                requests.add("pay " + params.get("card_sn").getAsString());
                return super.recharge(params);
            }
        });
        File devs = new File(dir, "devs.txt");
        File cards = new File(dir, "cards.txt");
        // Devices are given bare and colon forms; only the first device is registered and only the
        // first card paid, while DevIds.txt lists both devices in colon form.
        Files.write(devs.toPath(), "001122334455\n00:11:22:33:44:66\n".getBytes(StandardCharsets.UTF_8));
        Files.write(cards.toPath(), "12345678 123456\nno card\n".getBytes(StandardCharsets.UTF_8));
        // The run's log arrives as message 70 and is also saved to msg.txt on storage.
        client.startMakeBatchRechargeTask(app, devs.getPath(), false, cards.getPath(), false, null, handler, 70);
        awaitMessages(1);
        assertEquals(70, messages.get(0).what);
        String log = messages.get(0).getData().getString("batch_recharge_result");
        assertTrue(log.contains("read over"));
        assertEquals(Arrays.asList("reg 001122334455", "pay 12345678"), requests);
        assertEquals("00:11:22:33:44:55\n00:11:22:33:44:66\n", Utils.getStringFromSD(app, "DevIds.txt"));
        assertEquals(log, Utils.getStringFromSD(app, "msg.txt"));

        requests.clear();
        File xlsx = new File(dir, "devs.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            // The MAC sits in the second column of the first row; the card rows come from the JSON
            // rows array.
            book.createSheet().createRow(0).createCell(1).setCellValue("00:11:22:33:44:77");
            book.write(out);
        }
        File json = new File(dir, "cards.json");
        Files.write(json.toPath(), "{\"rows\":[{\"card_sn\":\"87654321\",\"card_pwd\":\"654321\"}]}".getBytes(StandardCharsets.UTF_8));
        client.execbatchRecharge(app, xlsx.getPath(), false, json.getPath(), false);
        // execbatchRecharge takes no handler, so the test polls the recorded requests for up to
        // 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && requests.size() < 2; i++) Thread.sleep(100);
        assertEquals(Arrays.asList("reg 001122334477", "pay 87654321"), requests);
    }

    @Test
    public void speedIsReportedToItsListeners() throws Exception {
        ExActCls client = refused();
        client.addSpeedListener(listener);
        // Received bytes go from 0 to 3 MB about 200 ms after the updater starts, which must
        // surface as an onSpeed event with a number in MB/S.
        ShadowTrafficStats.setTotalRxBytes(0);
        client.startUpdateSpeed();
        Thread.sleep(200);
        ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
        listener.awaitMatch("onSpeed:[0-9.]+MB/S");
        client.stopUpdateSpeed();
    }

    @Test
    public void networkChangeFetchesThePublicIpAndRestartsTheLogin() throws Exception {
        ExActCls client = refused();
        Files.write(new File(data, "ip.json").toPath(), ("{\"query\":\"203.0.113.9\",\"country\":\"Nowhere\","
                + "\"countryCode\":\"NW\",\"regionName\":\"North\",\"city\":\"Town\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("pub.ip.url", servers.get(0).origin() + "/ip.json");
        // Old events are cleared so that the await calls below match only events caused by the
        // broadcast.
        listener.events.clear();
        Robolectric.buildActivity(Activity.class).setup();
        // The broadcast is delivered when the main looper is idled; the public-ip answer fills
        // NET_IP, NET_ADDR as country, region and city joined by spaces, and NET_INFO, and the
        // restarted sign-in is refused again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        listener.await("onPubIpAddOver");
        assertEquals("203.0.113.9", UsrInfo.Ins().getInfo("NET_IP"));
        assertEquals("Nowhere North Town", UsrInfo.Ins().getInfo("NET_ADDR"));
        assertEquals("NW", UsrInfo.Ins().getInfo("NET_INFO"));
        listener.await("onFailed");
        client.release(app);
        // The same broadcast is sent after release, and the looper is idled; any exception raised
        // while handling it would fail the test.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 200 × 100 ms = 20 s, idling the main looper each time so posted messages
     * reach the handler; the exact count is then asserted, so extra messages fail too.
     */
    private void awaitMessages(int count) throws InterruptedException {
        for (int i = 0; i < 200 && messages.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, messages.size());
    }
}
