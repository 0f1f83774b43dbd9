/*
 * Singleton client that runs the app's background jobs through LinkClient's task submission. The
 * jobs fetch and cache a channel's programme guide, scan the channel and playback lists, start the
 * translation component, translate and page voice-search results, map a voice request to a
 * channel, pick a stream from a YouTube HLS playlist, and look up the device's country by IP. Most
 * public entry points cancel their previous Future and then submit a Runnable. Results go back to
 * the caller's Handler through Utils.sendMsg under fixed message codes, and most tasks null their
 * references in a finally-block release. onStop cancels the channel scan, init, speech,
 * translation and YouTube jobs; guide loading and the playback scan keep running.
 */
package com.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.data.Channel;
import app.data.DailyCache;
import app.data.EpgDatabase;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.galroro.R;
import com.selvarel.datas.EpgObj;
import com.selvarel.datas.Kind;
import com.selvarel.datas.PlayBackBean;
import com.selvarel.datas.SamedayEpgBean;
import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.EpgParser;
import com.google.gson.Gson;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.client.LinkClient;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import speech.SpeechManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.greendao.query.Query;

import playtype.PlayType;

/**
 * Builds on LinkClient, which supplies submitTask, getOthMethodVal, reqInnerHeaders and the
 * listener list that the tasks below call.
 */
public class ExActCls extends LinkClient {
    private static final String TAG = ExActCls.class.getSimpleName();
    /**
     * volatile lets other threads in Ins see the fully built instance once the double-checked lock
     * has published it.
     */
    private static volatile ExActCls ins = null;

    private static AtomicBoolean isListOk;
    /**
     * Each Future is kept so its stop method can cancel it; a null field means there is nothing to
     * cancel.
     */
    private Future<?> initAppTask,handleSpeechPlayResultTask,handleSpeechResultPageTask,scanChalListTask,parseYoutubeTask,loadForeshowTask;
    private Future<?> speechDatasTransTask;//语音功能输出页面 翻译接口
    private Future<?> scanEpgListTask;//epg
    /**
     * Kept beside its Future so stopParseYoutube can also null the runnable's url and handler.
     */
    private ParseYoutubeTask parseYoutubeTaskObj;
    /**
     * Set by scanChalList and cleared by ScanChalListTask.release or onStop; while true, further
     * scanChalList calls are ignored.
     */
    private boolean chalListScanning = false;
    public int chalTotalNum;//频道总数

    private ExActCls() {
    }

    /**
     * The first null test avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static ExActCls Ins() {
        if (ins == null){
            synchronized (ExActCls.class) {
                if (ins == null){
                    ins = new ExActCls();
                }
            }        }
        return ins;
    }

    /**
     * 回放数据
     */
    private static void savePlayBackList(String data) {
        // Parses the whole JSON payload into a PlayBackBean before touching the database.
        Gson gson = new Gson();
        PlayBackBean playBack = gson.fromJson(data, PlayBackBean.class);

        // Writes only when the playback table is empty, so a call made while rows exist changes
        // nothing; ScanEpgListTask clears the table first for that reason.
        int count = EpgDatabase.getInstance().getPlayBackCount();
        if (count <= 0) {
            for (int i = 0; i < playBack.getData().size(); i++){
                // Each name is converted from Simplified to Taiwan Traditional Chinese with OpenCC
                // before it is stored.
                String transCh = ChineseConverter.convert(playBack.getData().get(i).getName(), ConversionType.S2TW, AppMain.getAppCtx());
                playBack.getData().get(i).setName(transCh);
                EpgDatabase.getInstance().savePlayBackData(playBack.getData().get(i));
                Log.d(TAG, "savePlayBackList==>" + playBack.getData().get(i).toString());
            }
            Log.e(TAG, "savePlayBackList==>保存到数据库");
        }
    }

    /**
     * 安全停止 HandleSpeechPlayResultTask 线程。
     */
    private void stopHandleSpeechPlayResultTask() {
        // cancel(true) interrupts the worker if it is already running; nulling the field lets the
        // next start skip the cancel.
        if (handleSpeechPlayResultTask != null) {
            handleSpeechPlayResultTask.cancel(true);
            handleSpeechPlayResultTask = null;
        }
    }

    private void stopHandleSpeechResultPage() {
        if (handleSpeechResultPageTask != null) {
            handleSpeechResultPageTask.cancel(true);
            handleSpeechResultPageTask = null;
        }
    }

    /**
     * 安全停止InitAppTask的线程。
     */
    private void stopInitApp() {
        if (initAppTask != null) {
            initAppTask.cancel(true);
            initAppTask = null;
        }
    }

    /**
     * 停止执行频道列表的扫描
     */
    private void stopScanChalList() {
        if (scanChalListTask != null) {
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        }
    }

    /**
     * 停止执行epg列表的扫描
     */
    private void stopScanEpgList() {
        if (scanEpgListTask != null) {
            scanEpgListTask.cancel(true);
            scanEpgListTask = null;
        }
    }
    /**
     * If either group is null, nothing changes. Otherwise the first group's children can no longer
     * take focus, and the second group hands focus to its children before keeping it itself.
     */
    public void changeViewDescendantFocusability(ViewGroup apChangeGrp,ViewGroup apFocusGrp) {
        if (apChangeGrp == null || apFocusGrp == null) {
            return;
        }
        apChangeGrp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        apFocusGrp.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        return;
    }

    /**
     * Focus is requested only when both flags are true; with bFocus false the view just becomes
     * unfocusable and bToFocus is ignored.
     */
    public void changeViewFocus(View apFocusV,boolean bFocus,boolean bToFocus) {
        if (apFocusV == null) { return; }

        Log.d(TAG,"changeViewFocus: " + apFocusV);
        apFocusV.setFocusable(bFocus);
        if (bFocus && bToFocus) { apFocusV.requestFocus(); }
        return;
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);

        // The channel scan is cancelled first; its flag is reset right after, since a cancelled
        // scan may never reach its release.
        stopScanChalList();
        // A scan cancelled before it ran never releases, so its flag is cleared here.
        chalListScanning = false;
        stopInitApp();
        stopHandleSpeechPlayResultTask();
        stopHandleSpeechResultPage();
        stopParseYoutube();
        stopSpeechDatasTransTask();
    }
    public void parseYoutube(String url, Handler handler)
    {
        // Cancels and releases any earlier extraction, so only the newest URL's result reaches a
        // handler.
        stopParseYoutube();

        parseYoutubeTaskObj = new ParseYoutubeTask(url,handler);
        parseYoutubeTask = submitTask(parseYoutubeTaskObj);
    }
    private static class ParseYoutubeTask implements Runnable {
        private String url = "";
        private Handler handler = null;
        public ParseYoutubeTask(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        public void release() {
            url = null;
            handler = null;
        }

        @Override
        public void run() {
            Log.d(TAG, "url = " + url);
            // Any exception inside, including interruption, ends the task with no message to the
            // handler.
            try {
                // 两次请求共用同一个重试计数
                int tryCount = 0;
                String youtubeStr = null;
                // Up to four attempts; an empty response counts as a failure and retries at once,
                // with no delay.
                for (; tryCount < 4; tryCount++) {
                    youtubeStr = OKHttpUtils.getIns().getUrlStr(url);
                    if (TextUtils.isEmpty(youtubeStr)) continue;
                    break;
                }
                Log.d(TAG, "youtubeStr = " + youtubeStr);
                // A page that is still empty after four attempts ends the task without a message.
                if (TextUtils.isEmpty(youtubeStr)) return;
                String flagStart = "hlsManifestUrl";
                String flagEnd = "m3u8";
                int indexS = youtubeStr.indexOf(flagStart);
                // The search for "m3u8" starts at the key's position, so any earlier "m3u8" in the
                // page is ignored.
                int indexE = youtubeStr.indexOf(flagEnd, indexS);
                // Cuts from the "hlsManifestUrl" key through the end of the first "m3u8" after it, so
                // the JSON key and its punctuation are still in front of the link.
                String playListStr = youtubeStr.substring(indexS, indexE + flagEnd.length());
                // Drops the key and quoting in front of the link, keeping the text from the first
                // "https".
                playListStr = playListStr.substring(playListStr.indexOf("https"));
                playListStr = playListStr.replaceAll("\\\\", "");
                MLog.d(TAG, "playListStr = " + playListStr);
                String contentStr = null;
                // Continues the shared counter: if the page needed three tries (success at
                // tryCount 2), the playlist gets only attempts 2 and 3.
                for (; tryCount < 4; tryCount++) {
                    contentStr = OKHttpUtils.getIns().getUrlStr(playListStr);
                    if (TextUtils.isEmpty(contentStr)) continue;
                    break;
                }
                // Writes the fetched master playlist out under the name youtube.m3u8 before it is
                // parsed.
                Utils.saveDataToSD(AppMain.getAppCtx(), "youtube.m3u8", contentStr);
                String[] lines = contentStr.split("\n");
                List<String> streams = new ArrayList<>(lines.length); //分开记录，以便日志可打印单独的地址组
                List<String> resolutions = new ArrayList<>(lines.length);
                String resolution = null;
                boolean isResolution = false;
                String allStreamUrl = null;
                // A master playlist pairs each #EXT-X-STREAM-INF tag line with the stream URI on a
                // following line; a blank line drops any pending tag.
                for (String apLine : lines) {
                    if (TextUtils.isEmpty(apLine)) {
                        resolution = null;
                        isResolution = false;
                        continue;
                    }
                    int count = apLine.length();
                    if (apLine.startsWith("#EXT-X-STREAM-INF")) { //截取出分辨率，下一行是对应的地址
                        flagStart = "RESOLUTION=";
                        indexS = apLine.indexOf(flagStart);
                        indexS += flagStart.length();
                        isResolution = true;
                        if (indexS < count) {
                            String resolutionStr = apLine.substring(indexS);
                            flagEnd = ",";
                            // For
                            // "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=..."
                            // the text after "RESOLUTION=" is cut at the next comma, giving
                            // "1280x720".
                            indexE = resolutionStr.indexOf(flagEnd);
                            // RESOLUTION may be the last attribute, with no "," after it
                            resolution = indexE < 0 ? resolutionStr : resolutionStr.substring(0, indexE);
                            resolution = resolution.trim();
                        }
                        continue;
                    }

                    // Lines that come with no pending tag, or after a tag whose resolution was not
                    // read, are skipped.
                    if (!isResolution) continue;
                    if (TextUtils.isEmpty(resolution)) continue;

                    resolutions.add(resolution);  //先放入分辨率，再放链接地址
                    streams.add(apLine.trim());
                    // "1280x720" ends with "720", so the first 720-line stream wins and the scan
                    // stops there.
                    if (resolution.endsWith("720")){ //预设如果找到720的分辨率则直接取这个，不再向下查找。
                        allStreamUrl = apLine.trim();
                        break;
                    }
                    // Resets after each recorded pair, so a later URI is used only after a new
                    // tag.
                    resolution = null;
                    isResolution = false;
                }
                MLog.d(TAG, resolutions.toString());
                MLog.d(TAG, streams.toString());
                // With no 720 stream, the last recorded stream is used; with none at all, the
                // master playlist URL itself is sent.
                if (TextUtils.isEmpty(allStreamUrl)){ //保底选出一个
                    int count = streams.size();
                    if (count > 0){ allStreamUrl = streams.get(count - 1); }else{ allStreamUrl = playListStr; }
                }

                // Message code 1 carries the chosen stream URL.
                Utils.sendMsg(handler, allStreamUrl, 1);

                // If cancel(true) has interrupted the thread, this throws InterruptedException,
                // which the catch below swallows.
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears url and handler. stopParseYoutube also calls release, so a cancelled task
                // can find them null.
                release();
            }
        }
    }
    /**
     * Replies with code 55 and a Bundle holding "load_datas", or with code 56 when an exception
     * occurs.
     */
    public void loadForeshow(Context context, String chnId, String date, Handler apHandler)
    {
        MLog.d(TAG,"loadForeshow " + chnId + " " + date);
        stopLoadForeshow();

        loadForeshowTask = submitTask(new LoadForeshow(context,this,chnId,date,apHandler));
    }
    /**
     * 安全停止loadForeshow的线程。
     */
    public void stopLoadForeshow() {
        if (loadForeshowTask != null) {
            loadForeshowTask.cancel(true);
            loadForeshowTask = null;
        }
    }
    /**
     * Non-static, so it also holds the enclosing instance, though it uses the hostCls passed in.
     */
    private class LoadForeshow implements Runnable {
        private Context context = null;
        private String chalId;
        private String date;
        private ExActCls hostCls;
        private Handler handler = null;
        public LoadForeshow(Context context,ExActCls hostCls,String chalId,String date, Handler apHandler) {
            this.context = context;
            this.hostCls = hostCls;
            this.chalId = chalId;
            this.date = date;
            this.handler = apHandler;
        }

        /**
         * Leaves the handler set; only context, host, channel id and date are cleared.
         */
        public void release() {
            context = null;
            this.hostCls = null;
            chalId = null;
            date = null;
        }

        @Override
        public void run() {
            try {
                // The cache name is built three times below from the same channel id and date; all
                // three must stay identical.
                EpgDatabase db = EpgDatabase.getInstance();
                //其它缓存操作处理
                String jsonData,url;
                // The cache name holds the channel id and the date; a list counts as cached only
                // on the day that it was saved for.
                if (DailyCache.isCachedToday(String.format("%s_%s_list.txt",chalId,date))) {
                    Log.i("已经有缓存过的预告列表。",chalId);
                    jsonData = CacheDiskUtils.getInstance(String.format("%s_%s_list.txt",chalId,date)).getString("datas");
                } else {
                    // The URL is the current data host plus the channel id and date; headers come
                    // from reqInnerHeaders with false, cast to the ArrayMap that getJsonUrlStr
                    // takes.
                    url = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json",  HostUtil.Ins().getCurDataHost(), chalId, date);
                    jsonData = OKHttpUtils.getIns().getJsonUrlStr(url, (ArrayMap<String, String>) hostCls.reqInnerHeaders(AppMain.getAppCtx(), false),null);
                    Log.d(TAG,String.format("epgUrl=%s datas=%s", url, jsonData));

                    // Saves the response tagged with the date, so DailyCache.isCachedToday finds
                    // it on later calls that same day.
                    DailyCache.saveCache(String.format("%s_%s_list.txt",chalId,date),date,jsonData);
                }
                // An empty response sends no message, so the caller hears neither 55 nor 56.
                if (!TextUtils.isEmpty(jsonData)) {
                    EpgParser epgParser = new EpgParser(chalId);
                    epgParser.parse(context,jsonData);

                    // SparseArray keeps its int keys sorted, so valueAt walks the programmes in
                    // ascending key order.
                    SparseArray<EpgObj> epgArr = epgParser.getEpgArr();
                    ArrayList<EpgObj> epgObjs = new ArrayList<>();
                    // 创建 SimpleDateFormat 对象来格式化日期
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ArrayList<SamedayEpgBean> list = new ArrayList<>();
                    for (int i = 0; i < epgArr.size(); i++) {
                        epgObjs.add(epgArr.valueAt(i));
                    }
                    // Every parsed programme is stored, future ones included; only the list sent
                    // back is filtered.
                    db.saveEpg(epgObjs);
                    for (EpgObj obj : epgObjs){
                        // Timestamps are in seconds; with now at 1000 s, a programme at 1200 s has
                        // not started and is skipped, so only started programmes are grouped.
                        if(System.currentTimeMillis() / 1000l < obj.getPlayTimestamp()) continue;

                        SamedayEpgBean bean = new SamedayEpgBean();
                        Log.d(TAG, "EpgObj: " + obj);
                        // Seconds times 1000 give milliseconds; the day is formatted in the
                        // device's default time zone, and Locale.ENGLISH keeps the digits ASCII.
                        String formattedDate = dateFormat.format(new Date(obj.getPlayTimestamp() * 1000L));
                        bean.setSameDay(formattedDate);

                        // contains and indexOf go through SamedayEpgBean.equals, so grouping per
                        // day holds only if equals compares the day string; groups keep first-seen
                        // order.
                        if(list.contains(bean)){
                            list.get(list.indexOf(bean)).addEpg(obj);
                        }else {
                            bean.addEpg(obj);
                            list.add(bean);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("load_datas", list);
                    Utils.sendMsg(handler, bundle,55);
                }

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
                // Code 56 reports any failure, including an interrupted sleep after a cancel.
                Utils.sendMsg(handler,56);
            } finally {
                release();
            }
        }
    }
    /**
     * While a scan is pending, calls do nothing; the stop call only clears a Future left from an
     * earlier scan.
     */
    public void scanChalList(Context context)
    {
        if (!chalListScanning) {
            chalListScanning = true;
            stopScanChalList();
            scanChalListTask = submitTask(new ScanChalListTask(this,context));
        }
    }
    private static class ScanChalListTask implements Runnable {
        private Context context = null;
        private ExActCls hostCls;

        public ScanChalListTask(ExActCls hostCls,Context context) {
            this.hostCls = hostCls;
            this.context = context;

        }

        /**
         * Runs in finally, so the scanning flag clears after failures too and a later scanChalList
         * can start a new scan.
         */
        public void release() {
            if(hostCls != null) {
                hostCls.chalListScanning = false;
            }
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
               // The list text comes from LinkClient under the key "1-1-4"; an empty value skips
               // parsing, but listeners are still told.
               String valStr = hostCls.getOthMethodVal("1-1-4");
                Log.d(TAG,String.format("ScanChalListTask valStr = %s",valStr));
                if (!TextUtils.isEmpty(valStr)) {
                    ChalListParser parser = new ChalListParser(hostCls);
                    parser.parse(valStr);
                    parser.release();
                }

                // Listeners are notified on this worker thread, and only if nothing above threw.
                List<OnActListener> acList = hostCls.getActListeners();
                int count = hostCls.getActListenerNum();

                //数据准备就绪后，通知各个监听者。
                for (int i = 0; i < count; i++) {
                    acList.get(i).onGetDataOver();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }
    /**
     * Unlike the channel scan there is no busy flag; each call cancels any pending playback scan
     * and starts over.
     */
    public void scanEpgList(Context context)
    {
        stopScanEpgList();
        scanEpgListTask = submitTask(new ScanEpgListTask(this,context));
    }
    /**
     * 回放list
     */
    private static class ScanEpgListTask implements Runnable {
        private Context context = null;
        private ExActCls hostCls = null;
        public ScanEpgListTask(ExActCls hostCls, Context context) {
            this.hostCls = hostCls;
            this.context = context;
        }
        public void release() {
            hostCls = null;
            context = null;
        }
        @Override
        public void run() {
            try {
                // The table is cleared first so that savePlayBackList sees a count of zero and
                // stores the fresh data.
                EpgDatabase.getInstance().clearPlayBackData();

                // The playback data comes from LinkClient under the key "1-1-8".
                String play = hostCls.getOthMethodVal("1-1-8");
                savePlayBackList(play);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }
    /**
     * 启坐应用的初始化
     *
     */
    public void initApp(Context context, Handler handler) {
        // The handler receives message 0 only when the translation component reports itself
        // initialised.
        stopInitApp();
        initAppTask = submitTask(new InitAppTask(context,handler));
    }
    /**
     * 初始化app的部分组件，如翻译接口。
     *
     */
    private static class InitAppTask implements Runnable {
        private Handler handler = null;
        private Context context = null;
        public InitAppTask(Context context,Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        public void release() {
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                //加载翻译接口
                GarnoNix.Ins().init(context,true,false);
                if (GarnoNix.Ins().isInited()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }
    /**
     * 翻译语音结果列表中的标题。
     *
     * @param context
     * @param handler
     * @param apBundle
     */
    public void startSpeechDatasTransTask(Context context,Handler handler, Bundle apBundle)
    {
        // Replies with code 29 and the same Bundle, whose result list now has its show names set.
        stopSpeechDatasTransTask();
        speechDatasTransTask = submitTask(new SpeechDatasTransTask(context,handler,apBundle));
    }
    // 翻译接口辅助数据
    private static class SpeechDatasTransTask implements Runnable {
        private Context context = null;
        private Handler handler = null;
        private Bundle bundle = null;
        public SpeechDatasTransTask(Context context,Handler handler, Bundle bundle) {
            this.context = context;
            this.handler = handler;
            this.bundle = bundle;
        }

        public void release() {
            context = null;
            handler = null;
            bundle = null;
        }

        @Override
        public void run() {
            try {
                String dstLang,cachedText,translated;
                Map<String, String> transT;
                StringBuilder chineseBatch,lowerCaseBatch;
                List<StringBuilder> chineseBatches = new ArrayList<>(0);
                List<StringBuilder> lowerCaseBatches = new ArrayList<>(0);
                TranslationDBMgr dbMgr = TranslationDBMgr.Ins();
                // One prepared query is reused; each title rebinds parameter 0 to the title and 1
                // to the target language.
                Query<TranslationEntry> entryQuery = dbMgr.getTranslationEntryQuery("","");
                dstLang = TransUtils.getDstLang(context,"");
                MLog.d(TAG,"dstLang="+dstLang);

                chineseBatch = new StringBuilder();
                lowerCaseBatch = new StringBuilder();

                //在这里查询数据库，并刷新显示(查询结果的显示与重新翻译的加载是两个不同的操作。)
                //1、查询缓存(刷新显示)
                String bundleName = context.getString(R.string.speech_final_page_result);
                // A missing list gives count 0; the task then returns early, but the finally still
                // sends the bundle.
                ArrayList<TitleData> results = bundle.getParcelableArrayList(bundleName);
                int count = results == null? 0 : results.size();

                for (int i = 0; i < count; i++) {
                    //粗暴地做下限制，做备用。万一超级大包呢。
                    if (chineseBatch.length() >= 1500){ chineseBatches.add(chineseBatch); chineseBatch = new StringBuilder(); }
                    if (lowerCaseBatch.length() >= 1500){ lowerCaseBatches.add(lowerCaseBatch); lowerCaseBatch = new StringBuilder(); }

                    TitleData apData = results.get(i);
                    String title = apData.getSrcText();

                    //这种查询符合正常操作，不过需要多次查询数据库，毕竟是文件IO操作
                    TranslationEntry obj = entryQuery.setParameter(0,title).setParameter(1,dstLang).unique();
                    if(obj == null) {
                        // Titles with Chinese go to the first batch, others with lowercase letters
                        // to the second, and titles with neither, such as "ABC 123", are never
                        // sent for translation.
                        if (TransUtils.isContainChinese(title)) {
                            chineseBatch.append(title);
                            chineseBatch.append("\n");
                        } else if (TransUtils.isContainLowerCase(title)) {
                            lowerCaseBatch.append(title);
                            lowerCaseBatch.append("\n");
                        }
                        // The source text is shown by default, so titles left untranslated still
                        // have a name.
                        apData.setShowName(apData.getSrcText()); //显示名一开始就要赋上值
                    }else {
                        // A cached translation for this language is used as is and is not sent for
                        // translation again.
                        cachedText = obj.getTranslationText();
                        apData.setShowName(cachedText);
                    }
                }
                //进行翻译相关的代码
                if (chineseBatch.length() > 0){ chineseBatches.add(chineseBatch); }
                if (lowerCaseBatch.length() > 0){ lowerCaseBatches.add(lowerCaseBatch); }

                //没有需要翻译的内容时直接结束
                if (chineseBatches.isEmpty() && lowerCaseBatches.isEmpty()) {
                    return;
                }
                String srcLang = AppMain.getAppCtx().getString(R.string.google_translation_def_src_lang);
                SimpleArrayMap<String, String> tranHashMap = new ArrayMap<>();
                GarnoNix transInstance = GarnoNix.Ins();

                int size = chineseBatches.size(); //含中文的内容使用默认源语言翻译
                for(int i = 0; i < size; i++) {
                    // Lines are joined with "\n" and the result maps each source line to its
                    // translation. The cast requires a SimpleArrayMap; any other Map type throws,
                    // and the bundle is sent as it stands.
                    transT = transInstance.translation(chineseBatches.get(i).toString(), srcLang, dstLang,"\n");
                    if (transT != null) { tranHashMap.putAll((SimpleArrayMap<String, String>) transT); }
                }
                //小写字母的内容不指定源语言
                size = lowerCaseBatches.size();
                for(int i = 0; i < size; i++) {
                    // An empty source language is passed for the lowercase batches, while the
                    // Chinese batches use the default from resources.
                    transT = transInstance.translation(lowerCaseBatches.get(i).toString(), "", dstLang,"\n");
                    if (transT != null){
                        tranHashMap.putAll((SimpleArrayMap<String, String>) transT);
                    }
                }

                //显示到列表上
                for (int i = 0; i < count; i++){
                    TitleData apData = results.get(i);
                    String title = apData.getSrcText();

                    // Looks up the exact source title; a missing or empty translation keeps the
                    // default set earlier.
                    translated = tranHashMap.get(title);
                    if(TextUtils.isEmpty(translated)){ //在上面已有默认显示过，这里无需处理
                    }else {
                        apData.setShowName(translated);
                    }
                }

                bundle.remove(bundleName);
                bundle.putParcelableArrayList(bundleName,results);

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sending in finally means code 29 goes out after an early return or an exception
                // too, before release nulls the bundle.
                Utils.sendMsg(handler, bundle,29);

                release();
            }
        }
    }

    /**
     * 安全停止SpeechDatasTransTask的线程。
     */
    public void stopSpeechDatasTransTask() {
        if (speechDatasTransTask != null) {
            speechDatasTransTask.cancel(true);
            speechDatasTransTask = null;
        }
    }

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    /**
     * The Future is not kept, so neither onStop nor any stop method can cancel this lookup.
     */
    public void closeChina(Context context,Handler apHandler)
    {
        // 检测ip所在的国家
        submitTask(new CheckCloseChinaTask(this,context,apHandler));
    }
    /**
     * Replies under the caller's own message code with the query condition and one page of
     * matching titles.
     */
    public void handleSpeechResultPage(Handler handler, int what, MeanParser meanParser) {
        stopHandleSpeechResultPage();
        handleSpeechResultPageTask = submitTask(new HandleSpeechResultPageTask(handler,what,meanParser));
    }
    private static class HandleSpeechResultPageTask implements Runnable {
        private Handler handler = null;
        private int what = 0;
        private MeanParser meanParser;
        public HandleSpeechResultPageTask(Handler handler,int what,MeanParser meanParser) {
            this.handler = handler;
            this.what = what;
            this.meanParser = meanParser;
        }

        @Override
        public void run() {
            try {
                // The page comes from SpeechManager using the parser's condition, page index, row
                // limit and timestamp.
                ArrayList<TitleData> datas = (ArrayList<TitleData>) SpeechManager.getInstance().queryTitles(meanParser.getQueryDBCon(),
                        meanParser.getPageIndex(), meanParser.getDbLimit(), meanParser.getTimestamp());
                Bundle bundle = new Bundle();
                bundle.putString(AppMain.getAppCtx().getString(R.string.speech_query_con), meanParser.getQueryDBCon());
                bundle.putParcelableArrayList(AppMain.getAppCtx().getString(R.string.speech_final_page_result),datas);
                Utils.sendMsg(handler, bundle, what);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
        /**
         * Only the handler is cleared; the parser reference stays.
         */
        public void release() {
            handler = null;
        }
    }
    public void handleSpeechPlayResultTask(Handler handler, int what, MeanParser meanParser, TitleData titleData) {
        stopHandleSpeechPlayResultTask();
        handleSpeechPlayResultTask = submitTask(new HandleSpeechPlayResultTask(this,handler,what,meanParser,titleData));
    }
    /**
     * 根据语音结果切换到对应的频道，非直播类的结果交给其它应用处理。
     */
    private static class HandleSpeechPlayResultTask implements Runnable {
        private ExActCls hostCls;
        private Handler handler;
        private int what;
        private MeanParser meanParser;
        private TitleData titleData;
        public HandleSpeechPlayResultTask(ExActCls hostCls,Handler handler,int what,MeanParser meanParser,TitleData titleData) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.what = what;
            this.meanParser = meanParser;
            this.titleData = titleData;
        }

        public void release() {
            titleData = null;
            hostCls = null;
            meanParser = null;
            handler = null;
        }

        @Override
        public void run() {
            String speakStr = "";
            try {
                MLog.d(TAG, "HandleSpeechFinalResultTask " + meanParser);
                String kindName = meanParser.getCategory();
                String chalKey = meanParser.getTitle();
                String srcKey = meanParser.getSrcKey();
                // A non-live key is passed on with its type, the part before the last "_":
                // "MOVIE_42" gives "MOVIE". Code 27 is sent, and the finally still sends code 28
                // with empty speech text.
                if (!TextUtils.isEmpty(srcKey) && !srcKey.startsWith(PlayType.LIVE.name())) {
                    //非直播的结果交给其它应用
                    Bundle bundle = new Bundle();
                    meanParser.setSrcType(srcKey.substring(0, srcKey.lastIndexOf("_")));
                    meanParser.setSrcKey("");
                    bundle.putParcelable(AppMain.getAppCtx().getString(R.string.speech_mean_parser), meanParser);
                    bundle.putParcelable(AppMain.getAppCtx().getString(R.string.speech_oth_app_submit_titledata), titleData);
                    Utils.sendMsg(handler, bundle, 27);
                    return;
                }
                // Finds the spoken category in AppMain.kindKeys through Kind.equals; an empty or
                // unknown name falls back to the current AppMain.kindIndex.
                int kindIndex;
                if (!TextUtils.isEmpty(kindName)) {
                    Kind kind = new Kind();
                    kind.setName(kindName);
                    kindIndex = AppMain.kindKeys.indexOf(kind);
                } else {
                    kindIndex = -1;
                }
                if (kindIndex < 0) {
                    kindIndex = AppMain.kindIndex;
                }
                String name = AppMain.kindKeys.get(kindIndex).getName();
                Channel channel = new Channel();
                channel.setName(chalKey);
                List<Channel> chals = AppMain.kindVals.get(name);
                int chalIndex = chals.indexOf(channel);
                // When the channel is not in the chosen category, the category at index 0 is
                // searched, and kindIndex becomes 0 even if the channel is still not found.
                if (chalIndex < 0) {
                    //当前分类找不到时，到第一个分类里查找
                    name = AppMain.kindKeys.get(0).getName();
                    chals = AppMain.kindVals.get(name);
                    chalIndex = chals.indexOf(channel);
                    kindIndex = 0;
                }
                String chalName = chalIndex >= 0 ? chals.get(chalIndex).getName() : null;
                // Global selection state changes only when a channel name was found; the previous
                // current index is kept in preChalIndex.
                if (!TextUtils.isEmpty(chalName)) {
                    AppMain.selKindIndex = kindIndex;
                    AppMain.preChalIndex = AppMain.curChalIndex;
                    AppMain.curChalIndex = chalIndex;
                    AppAdapter adapter = AppAdapter.Ins();
                    // "PREV-KIND" is always refreshed from "CUR-KIND", and "CUR-KIND" is rewritten
                    // only when the category actually changes.
                    adapter.saveStr("PREV-KIND", adapter.getStr("CUR-KIND"));
                    if (AppMain.kindIndex != AppMain.selKindIndex) {
                        AppMain.kindIndex = AppMain.selKindIndex;
                        adapter.saveStr("CUR-KIND", name);
                    }
                }
                // Code 3 is sent whether or not a channel matched.
                Utils.sendMsg(handler, 3);
                speakStr = TextUtils.isEmpty(chalName)
                        ? AppMain.getAppCtx().getString(R.string.speech_chal_bad)
                        : AppMain.getAppCtx().getString(R.string.speech_jump_chal_fmt, chalName);
                Log.d(TAG, String.format("HandleSpeechFinalResultTask chalName=%s kindIndex=%d  kindName=%s chalIndex=%d",
                        chalName, AppMain.kindIndex, name, chalIndex));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Code 28 always goes out with the text to speak: empty after an early return or
                // an exception, otherwise the success or failure phrase.
                Bundle bundle = new Bundle();
                bundle.putString(AppMain.getAppCtx().getString(R.string.speech_final_speak), speakStr);
                Utils.sendMsg(handler, bundle, 28);
                release();
            }
        }
    }
    /**
     * Public and static; result and countryCode are package-visible fields filled in by run.
     */
    public static class CheckCloseChinaTask implements Runnable {
        String result = null;
        String countryCode = null;
        String location = null;

        private ExActCls hostCls;
        private Context context;
        private Handler handler;
        public CheckCloseChinaTask(ExActCls hostCls,Context context,Handler handler)
        {
            this.hostCls = hostCls;
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://api.myip.la/en?json")
                    .build();

            try {
                // The body is read as text; an IOException leaves result null, and the JSON step
                // then fails and is caught.
                result = client.newCall(request).execute().body().string();
                Log.d(TAG,"result="+result);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // getString returns the nested location object as JSON text, which is parsed again
                // to read country_code.
                JSONObject jsonObject = new JSONObject(result);
                String locationStr = jsonObject.getString("location");
                jsonObject = new JSONObject(locationStr);
                countryCode = jsonObject.getString("country_code");
            } catch (JSONException | RuntimeException e) {
                // also a failed request: no text to read
                e.printStackTrace();
            }
            // Code 20 always goes out, carrying the country code or null when the request or
            // parsing failed.
            Utils.sendMsg(handler,countryCode,20);
        }
    }
    @Override
    public void release(Context apCtx) {
        super.release(apCtx);
    }
    /**
     * 安全停止parseYoutube的线程。
     */
    public void stopParseYoutube() {
        // The Future and the runnable are cleared separately, since either may already be null.
        if (parseYoutubeTask != null) {
            parseYoutubeTask.cancel(true);
            parseYoutubeTask = null;
        }
        if(parseYoutubeTaskObj != null) {
            parseYoutubeTaskObj.release();
            parseYoutubeTaskObj = null;
        }
    }
}
