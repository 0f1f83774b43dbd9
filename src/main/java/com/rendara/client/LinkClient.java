/*
 * Drives an Android app's sign-in and background work. It tracks started activities to register a
 * connectivity receiver in the foreground and stop tasks in the background, and runs short jobs on
 * a 10-thread pool and update downloads on a 20-thread pool. The central job logs in with method
 * "1-1-2", then repeats "1-1-3" heartbeats with sleeps between them, and queues update downloads
 * from each good reply. Request and session values are read from and written to the UsrInfo and
 * HostUtil singletons. Results reach OnActListener and OnSpeedListener objects, which are walked
 * by index up to counters that the add and delete methods keep equal to the list sizes. init must
 * run before startInitTask, which throws otherwise.
 */
package com.rendara.client;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.R;
import com.rendara.data.CardInfo;
import com.rendara.data.DevInfo;
import com.rendara.data.HttpResult;
import com.rendara.data.License;
import com.rendara.data.NewVodParams;
import com.rendara.data.NewVodRoot;
import com.rendara.data.NewVodSystem;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.LangUtils;
import com.rendara.utils.MHttpDns;
import com.rendara.utils.MLog;
import com.rendara.utils.MacGenType;
import com.rendara.utils.NetType;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import app.login.LoginParser;
import app.login.RechargeParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

public class LinkClient {
    private final static String TAG = LinkClient.class.getSimpleName();
    /**
     * Application context set by init; tasks read it through the client, so it is null until init
     * has run.
     */
    private Context mCtx;
    /**
     * Lifecycle callbacks created in the constructor and registered with the Application in init;
     * release unregisters them and sets this to null.
     */
    private ActivityCallbacks mActivityLifeCycleListener;
    private Future<?> initTask;
    /**
     * Kept equal to speedListeners.size() by addSpeedListener and delSpeedListener;
     * UpdateSpeedTask loops up to this count instead of asking the list.
     */
    private int speedListenerNum;
    private List<OnSpeedListener> speedListeners;
    private Future<?> updateSpeedTask;
    /**
     * Counter for actListeners, kept in step the same way; every task that notifies listeners uses
     * it as the loop bound.
     */
    private int actListenerNum;
    private List<OnActListener> actListeners;
    private Future<?> payTask;
    private PayTask payTaskObj;
    /**
     * Set only by the first init call; startInitTask throws IllegalArgumentException while this is
     * false.
     */
    private boolean inited;
    private Future<?> feedBackLogTask;
    private FeedBackLogTask feedBackLogTaskObj;
    private Future<?> handlePubIPTask;
    /**
     * Fixed pool of 10 threads shared by the init, pay, feedback, speed, ping, public IP and batch
     * recharge tasks; long sleeps in InitTask and UpdateSpeedTask each hold one thread.
     */
    private ExecutorService taskPool;
    /**
     * Separate pool of 20 threads so that update downloads never wait behind the login loop.
     */
    private ExecutorService downloadPool;
    /**
     * Futures of the update downloads, keyed by package name; downloadUpdate keeps this map and
     * updateTaskObjMap in step.
     */
    private ArrayMap<String, Future<DownloadUpdateTask>> updateTaskMap;
    /**
     * Task objects for the same downloads, kept so that downloadUpdate can read isEnabled and call
     * release.
     */
    private ArrayMap<String, DownloadUpdateTask> updateTaskObjMap;
    private NetChangeReceiver mReceiver;
    private Future<?> makeBatchRechargeTask;

    /**
     * Reacts to connectivity broadcasts: when the network is available again it fetches the public
     * IP and asks for the login loop, leaving one that is still running in place.
     */
    private static class NetChangeReceiver extends BroadcastReceiver {
        private LinkClient client;

        public NetChangeReceiver(final LinkClient client) {
            this.client = client;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver holds the client directly, and this check makes a late broadcast with
            // no client do nothing.
            if (client == null) {
                return;
            }
            String actStr = intent.getAction();
            if (TextUtils.isEmpty(actStr)) {
                return;
            }
            if (actStr.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean netIsOK = Utils.isNetAvailable(context);
                if (netIsOK) {
                    client.startHandlePubIPTask(context);
                    Log.d(TAG, "onReceive startInitTask");
                    // forceStop is false, so an init task that has not finished keeps running and
                    // only a finished or missing one is started again.
                    client.startInitTask(true, false);
                }
            }
        }
    }

    /**
     * Cancels with interrupt and drops the future, so a later start never leaves two public IP
     * lookups in flight.
     */
    private void stopHandlePubIPTask() {
        if (handlePubIPTask != null) {
            handlePubIPTask.cancel(true);
            handlePubIPTask = null;
        }
    }

    /**
     * Replaces any earlier lookup, so quick network changes leave at most one PubIpTask queued
     * from here.
     */
    private void startHandlePubIPTask(Context context) {
        stopHandlePubIPTask();
        handlePubIPTask = submitTask(new PubIpTask(this, context));
    }

    /**
     * Uploads the local log file over FTP and returns true only when storeFile reports success; a
     * null context, a negative reply code, a failed login or any exception all give false. Each
     * cleanup step sits in its own try in finally, so a failed close still lets logout and
     * disconnect run.
     */
    public static boolean uploadLog(Context context) {
        if (context == null) {
            return false;
        }
        FTPClient ftpClient = new FTPClient();
        InputStream is = null;
        boolean done = false;
        FTPClientConfig config = new FTPClientConfig();
        config.setUnparseableEntries(false);
        ftpClient.configure(config);
        String userName = "upload", hostName = "ftp.logs.example";
        String passWd = "FTP_PASSWORD";
        try {
            ftpClient.connect(hostName);
            int responseCode = ftpClient.getReplyCode();
            // Returning here still runs the finally block, so logout and disconnect are attempted
            // even when the server refused.
            if (!FTPReply.isPositiveCompletion(responseCode)) {
                return false;
            }
            boolean loginSuccess = ftpClient.login(userName, passWd);
            if (!loginSuccess) {
                return false;
            }
            // Binary mode keeps the bytes unchanged, and passive mode makes the client open the
            // data connection, which is set after login and before the transfer.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            File dstFile = new File(Utils.getRootPath(context), "dream_log.txt");
            is = new FileInputStream(dstFile);
            UsrInfo usrInfo = UsrInfo.Ins();
            String devID = usrInfo.getAppID();
            String clientID = usrInfo.getInfo("SER_ID");
            String fmt = "%s-%s-%s-%s";
            // The remote name joins the app id, SER_ID, the time text and the local file name with
            // dashes, so uploads from different devices and times get different names.
            String name = String.format(fmt, devID, clientID, Utils.genGMT8_FullTime(), dstFile.getName());
            done = ftpClient.storeFile(name, is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            try {
                ftpClient.logout();
            } catch (Exception e) {
            }
            try {
                ftpClient.disconnect();
            } catch (Exception e) {
            }
        }
        return done;
    }

    /**
     * Appends one record of a network call (time, package, version code, function, host, request
     * and response) to the same log file that uploadLog sends.
     */
    public static void wNetLog(Context context, String function, String host, String reqJson, String resJson) {
        if (context == null) {
            return;
        }
        File dstFile = new File(Utils.getRootPath(context), "dream_log.txt");
        // Once the file is over 2,000,000 bytes it is deleted and recreated empty before this
        // record is written, so the log restarts rather than growing without limit.
        final long maxSize = 2000000L;
        if (dstFile.length() > maxSize) {
            dstFile.delete();
            try {
                dstFile.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            String logMsg = sb.append("\n")
                    .append("\ntime: ")
                    .append(Utils.genGMT8_FullTime())
                    .append("\napp: ")
                    .append(packageName)
                    .append("\nversion: ")
                    .append(Utils.getVerCode(context, packageName))
                    .append("\nfunction: ")
                    .append(function)
                    .append("\nhost: ")
                    .append(host)
                    .append("\nrequest: ")
                    .append(reqJson)
                    .append("\nresponse: ")
                    .append(resJson)
                    .toString();
            // true opens the stream in append mode, so records pile up between size resets.
            fos = new FileOutputStream(dstFile, true);
            fos.write(logMsg.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same record layout and size cap as wNetLog, but with a single free-text log field.
     */
    public static void wLog(Context context, String logStr) {
        if (context == null) {
            return;
        }
        File dstFile = new File(Utils.getRootPath(context), "dream_log.txt");
        final long maxSize = 2000000L;
        if (dstFile.length() > maxSize) {
            dstFile.delete();
            try {
                dstFile.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            String logMsg = sb.append("\n")
                    .append("\ntime: ")
                    .append(Utils.genGMT8_FullTime())
                    .append("\napp: ")
                    .append(packageName)
                    .append("\nversion: ")
                    .append(Utils.getVerCode(context, packageName))
                    .append("\nlog: ")
                    .append(logStr)
                    .toString();
            fos = new FileOutputStream(dstFile, true);
            fos.write(logMsg.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only builds collections, pools, the receiver and the lifecycle callbacks; nothing is
     * registered with Android until init and the first started activity.
     */
    protected LinkClient() {
        updateTaskMap = new ArrayMap<>();
        updateTaskObjMap = new ArrayMap<>();
        actListeners = new ArrayList<>();
        speedListeners = new ArrayList<>();
        taskPool = Executors.newFixedThreadPool(10);
        downloadPool = Executors.newFixedThreadPool(20);
        mReceiver = new NetChangeReceiver(this);
        mActivityLifeCycleListener = new ActivityCallbacks(this);
    }

    /**
     * Called from ActivityCallbacks when the app comes to the foreground, so connectivity changes
     * are only heard while an activity is started.
     */
    private void regReceiver(Context context) {
        Timber.tag(TAG).d("regReceiver");
        if (context == null || mReceiver == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Android throws IllegalArgumentException when a receiver is not registered, so the catch lets
     * this run safely on every background transition.
     */
    private void unRegReceiver(Context context) {
        MLog.d(TAG, "unRegReceiver");
        if (context == null) {
            return;
        }
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Tears the client down: it unregisters Android hooks, cancels and releases downloads,
     * interrupts both pools, stops the init and speed tasks and clears the listeners, then
     * releases the helper singletons. After this the collection fields are null, and the add and
     * delete listener methods return early.
     */
    public void release(Context context) {
        unRegReceiver(context);
        if (mActivityLifeCycleListener != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
            mActivityLifeCycleListener.release();
            mActivityLifeCycleListener = null;
        }
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }
        if (updateTaskMap != null) {
            Set<String> pkgNames = updateTaskMap.keySet();
            for (String pkgName : pkgNames) {
                Future<DownloadUpdateTask> downloadUpdateTask = updateTaskMap.get(pkgName);
                if (downloadUpdateTask != null) {
                    // cancel(true) interrupts a download already running; task objects are
                    // released in the next block so that they drop their context and client.
                    downloadUpdateTask.cancel(true);
                }
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }
        if (updateTaskObjMap != null) {
            Set<String> pkgNames = updateTaskObjMap.keySet();
            for (String pkgName : pkgNames) {
                DownloadUpdateTask downloadUpdateTask = updateTaskObjMap.get(pkgName);
                if (downloadUpdateTask != null) {
                    downloadUpdateTask.release();
                }
            }
            updateTaskObjMap.clear();
            updateTaskObjMap = null;
        }
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }
        if (taskPool != null) {
            // shutdownNow interrupts running tasks, which ends the sleeping loops through
            // InterruptedException and their finally blocks.
            taskPool.shutdownNow();
            taskPool = null;
        }
        if (downloadPool != null) {
            downloadPool.shutdownNow();
            downloadPool = null;
        }
        stopInitTask(true);
        stopUpdateSpeed();
        if (actListeners != null) {
            actListeners.clear();
            actListeners = null;
        }
        AppAdapter.Ins().release();
        OKHttpUtils.getIns().release();
        RelativeAppHelper.Ins().release();
    }

    /**
     * Called by ActivityCallbacks when the last started activity stops; it cancels work tied to
     * the foreground but keeps listeners, pools and the receiver object for the next start.
     */
    public void onStop(Context context) {
        Log.d(TAG, "onStop");
        stopFeedBack();
        stopInitTask(true);
        stopPay();
        stopUpdateSpeed();
        // Only the download futures are cancelled; their map entries stay until downloadUpdate
        // replaces them.
        stopDownloadUpdate();
    }

    /**
     * Duplicates and null are ignored, so the counter only moves when the list really grows.
     */
    public void addActListener(final OnActListener listener) {
        if (listener == null) {
            return;
        }
        if (actListeners == null) {
            return;
        }
        if (actListeners.contains(listener)) {
            return;
        }
        actListeners.add(listener);
        ++actListenerNum;
    }

    /**
     * Removes only a registered listener and decrements the counter with it, keeping index loops
     * within the list.
     */
    public void delActListener(final OnActListener listener) {
        if (listener == null) {
            return;
        }
        if (actListeners == null) {
            return;
        }
        if (!actListeners.contains(listener)) {
            return;
        }
        actListeners.remove(listener);
        --actListenerNum;
    }

    /**
     * Same duplicate and null rules as addActListener, for speed listeners.
     */
    public void addSpeedListener(final OnSpeedListener listener) {
        if (listener == null) {
            return;
        }
        if (speedListeners == null) {
            return;
        }
        if (speedListeners.contains(listener)) {
            return;
        }
        speedListeners.add(listener);
        ++speedListenerNum;
    }

    /**
     * Mirror of delActListener for speed listeners.
     */
    public void delSpeedListener(final OnSpeedListener listener) {
        if (listener == null) {
            return;
        }
        if (speedListeners == null) {
            return;
        }
        if (!speedListeners.contains(listener)) {
            return;
        }
        speedListeners.remove(listener);
        --speedListenerNum;
    }

    /**
     * Uploads the log file through uploadLog, then tells each act listener the localized outcome.
     */
    private static class FeedBackLogTask implements Runnable {
        private LinkClient client;
        private Context context;

        public void release() {
            context = null;
            client = null;
        }

        public FeedBackLogTask(final LinkClient client, Context context) {
            this.client = client;
            this.context = context;
        }

        @Override
        public void run() {
            Log.d(TAG, "FeedBackLogTask start");
            try {
                int retryTimes = 3;
                boolean done = false;
                // first attempt plus up to three retries
                while (!(done = uploadLog(context)) && (retryTimes-- > 0)) {
                }
                // The result line is the feedback label plus the success or failure text, followed
                // by four newlines.
                String fmt = "%s %s\n\n\n\n";
                String resultStr = String.format(fmt, context.getString(R.string.feedback), done ? context.getString(R.string.feedback_ok) : context.getString(R.string.feedback_bad));
                Log.d(TAG, "FeedBackLogTask resultStr = " + resultStr);
                for (int i = 0; i < client.actListenerNum; i++) {
                    OnActListener actListener = client.actListeners.get(i);
                    if (actListener != null) {
                        actListener.onFeedBackLogNotify(resultStr);
                    }
                }
                // A one-millisecond sleep throws InterruptedException if the task was cancelled,
                // which sends control to the catch before finally.
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing the client and context in finally keeps a finished task from holding
                // them while its future is still stored.
                release();
            }
        }
    }

    /**
     * Releases the task object before cancelling, so a run in progress loses its context and
     * client at once.
     */
    public void stopFeedBack() {
        if (feedBackLogTaskObj != null) {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }
        if (feedBackLogTask != null) {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /**
     * Uses the application context so the task never holds an activity; any earlier feedback
     * upload is stopped first.
     */
    public void feedBackLog(Context context) {
        stopFeedBack();
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj = new FeedBackLogTask(this, context.getApplicationContext()));
    }

    /**
     * Polls the device-wide received byte count every 1.5 s and sends a rate text to each speed
     * listener. Example: 3,072,000 bytes over 1500 ms gives 3,072,000 * 1000 / 1500 / 1024 = 2000
     * KB/s, which is at least 1000, so 2000 / 1024 = 1.953 is shown as "1.95MB/S"; 512,000 bytes
     * over the same time gives 333 and "333KB/S".
     */
    private static class UpdateSpeedTask implements Runnable {
        private boolean running;
        private LinkClient client;

        public void release() {
            client = null;
            running = false;
        }

        public UpdateSpeedTask(LinkClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            try {
                long lastTotal = 0, total = 0, time = 0, lastTime = 0;
                StringBuilder sb = new StringBuilder();
                running = true;
                // running is set to false by release; in practice the loop ends when cancel
                // interrupts the sleep and the catch is reached.
                while (running) {
                    total = TrafficStats.getTotalRxBytes();
                    time = System.currentTimeMillis();
                    sb.setLength(0);
                    // no speed before the second reading
                    if ((lastTime != 0) && ((time - lastTime) != 0)) {
                        // Long integer division drops fractions of a KB; multiplying by 1000
                        // before dividing by the milliseconds keeps the bytes per second exact up
                        // to that point.
                        long speedLong = (total - lastTotal) * 1000 / (time - lastTime) / 1024;
                        if (speedLong >= 1000) {
                            double speedFloat = speedLong / 1024d;
                            DecimalFormat df = new DecimalFormat("#.##");
                            sb.append(df.format(speedFloat)).append("MB/S");
                        } else {
                            sb.append(speedLong).append("KB/S");
                        }
                    }
                    Log.d(TAG, "UpdateSpeedTask " + sb);
                    // On the first pass sb is still empty, so listeners get an empty string until
                    // a second reading exists.
                    for (int i = 0; i < client.speedListenerNum; i++) {
                        OnSpeedListener speedListener = client.speedListeners.get(i);
                        if (speedListener != null) {
                            speedListener.onSpeed(sb.toString());
                        }
                    }
                    Thread.sleep(1500L);
                    // The previous values are updated after the sleep, so the next rate covers the
                    // sleep plus one loop's work.
                    lastTotal = total;
                    lastTime = time;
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
     * Cancels with interrupt; the task's release runs from its own finally.
     */
    public void stopUpdateSpeed() {
        if (updateSpeedTask != null) {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
    }

    /**
     * Restarts the meter, so each call begins a fresh pair of readings.
     */
    public void startUpdateSpeed() {
        stopUpdateSpeed();
        updateSpeedTask = taskPool.submit(new UpdateSpeedTask(this));
    }

    /**
     * Serializes the given request with the Gson version genJsonStr picks for the method, posts it
     * to the current API host and returns the raw response; a null request gives an empty string
     * and no call.
     */
    public String getOthMethodVal(String methodName, REGCls regCls) {
        if (regCls == null) {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        String regStr = genJsonStr(methodName, regCls, false);
        MLog.d(TAG, String.format("method=%s regJson -> %s", methodName, regStr));
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), regStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", methodName, valStr));
        return valStr;
    }

    /**
     * Posts an already built JSON string to the current VOD host plus path; method is used only in
     * the log line, and an empty body gives "" without a request.
     */
    public String getOthMethodVal(String method, String regStr, String path) {
        if (TextUtils.isEmpty(regStr)) {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, regStr));
        return OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurVodHost() + path, regStr);
    }

    /**
     * Builds the shared request for method from stored credentials; when genCommonREGClsForMethod
     * returns null because a credential is missing, "" is returned and nothing is sent.
     */
    public String getOthMethodVal(String method) {
        REGCls regCls = genCommonREGClsForMethod(method);
        if (regCls == null) {
            Timber.tag(TAG).d("method=%s usrInfo data member null", method);
            return "";
        }
        String regStr = genJsonStr(method, regCls, false);
        Timber.tag(TAG).d("method=%s regJson -> %s", method, regStr);
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), regStr);
        Timber.tag(TAG).d("method=%s valStr -> %s", method, valStr);
        return valStr;
    }

    /**
     * Sends a "1-1-6" recharge request with the card number and password plus the stored
     * credentials, then reports success or failure through onPay on each act listener.
     */
    private static class PayTask implements Runnable {
        private Context context;
        private String cardNo;
        private String cardPs;
        private LinkClient client;

        public PayTask(LinkClient client, Context context, String cardNo, String cardPs) {
            this.context = context;
            this.cardNo = cardNo;
            this.cardPs = cardPs;
            this.client = client;
        }

        public void release() {
            context = null;
            client = null;
            cardPs = null;
            cardNo = null;
        }

        @Override
        public void run() {
            try {
                int j = 3;
                UsrInfo usrInfo = UsrInfo.Ins();
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(usrInfo.getInfo("SER_ID"));
                params.setPassword(usrInfo.getInfo("SER_PS"));
                params.setSn(usrInfo.getInfo("REG_SN"));
                params.setToken(usrInfo.getInfo("SER_TOKEN"));
                params.setCard_sn(cardNo);
                params.setCard_pwd(cardPs);
                params.setDevice_id(usrInfo.getInfo("REG_ID"));
                params.setHardware(usrInfo.getInfo("APP_HARDWARE"));
                params.setEmail(usrInfo.genEmail(false));
                params.setVersion(String.valueOf(Utils.getSelfVerCode(client.mCtx)));
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(usrInfo.getAppID());
                system.setVersion("V1");
                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);
                // genSign returns the signature at index 0 and its time text at index 1; both must
                // come from the same call to match.
                String[] strs = CYUtil.genSign("1-1-6");
                regCls.getSystem().setTime(strs[1]);
                regCls.getSystem().setSign(strs[0]);
                String jsonStr = client.genJsonStr("1-1-6", regCls, false);
                Log.d(TAG, "PayTask regJson -> 1-1-6 cardNo=" + cardNo + " cardPs=***");
                String host = HostUtil.Ins().getCurApiHost();
                String valStr;
                int i = 0;
                // i counts empty replies and the loop stops when i passes 3, so at most four
                // requests are sent: empty, empty, empty, empty gives i = 4 and a stop.
                while (true) {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(host, jsonStr);
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }
                    i = i + 1;
                    if (i > j) {
                        break;
                    }
                }
                Log.d(TAG, "PayTask valStr -> " + valStr);
                boolean payOK = false;
                String payTips = context.getString(R.string.pay_success);
                RechargeParser rechargeParser = new RechargeParser();
                rechargeParser.parse(valStr);
                // Success needs the parsed message to equal one fixed text exactly; an empty or
                // null response leaves payOK false.
                if (!TextUtils.isEmpty(rechargeParser.getMsg()) && rechargeParser.getMsg().equals("成功")) {
                    payOK = true;
                }
                if (!payOK) {
                    // On failure the tips text lists the host, the request JSON and the response
                    // on separate lines instead of the success text.
                    payTips = String.format("%s\n%s\n%s", host, jsonStr, valStr);
                }
                for (int k = 0; k < client.actListenerNum; k++) {
                    OnActListener actListener = client.actListeners.get(k);
                    if (actListener != null) {
                        actListener.onPay(payOK, payTips);
                    }
                }
                // The parser is reset after listeners were told, so its state does not carry into
                // later use.
                rechargeParser.reset();
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * synchronized so two pay calls cannot both store a task; each call cancels and releases the
     * previous payment first.
     */
    public synchronized void pay(Context context, String cardNo, String cardPs) {
        stopPay();
        payTask = taskPool.submit(payTaskObj = new PayTask(this, context, cardNo, cardPs));
    }

    /**
     * Cancels the future and then releases the object, which clears the card number and password
     * it held.
     */
    public void stopPay() {
        if (payTask != null) {
            payTask.cancel(true);
            payTask = null;
        }
        if (payTaskObj != null) {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    /**
     * Downloads one update package into the app's root path, or reports an already saved file
     * whose version code is high enough through onUpdate.
     */
    private static class DownloadUpdateTask implements Runnable {
        private boolean enabled;
        private UpdateApp updateApp;
        private Context context;
        private LinkClient client;

        public DownloadUpdateTask(UpdateApp updateApp, Context context, final LinkClient client) {
            this.updateApp = updateApp;
            this.context = context;
            this.client = client;
            // enabled stays true from construction until release, and downloadUpdate treats that
            // as a download still in progress.
            this.enabled = true;
        }

        public void release() {
            context = null;
            enabled = false;
            updateApp = null;
            client = null;
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, String.format("DownloadUpdateTask %s", updateApp));
                String url = updateApp.getUrl();
                if (TextUtils.isEmpty(url)) {
                    Log.e(TAG, "downloadUrl null");
                    return;
                }
                // A relative URL is joined to the current data host: "/a/b.apk" gives host +
                // "/a/b.apk", and "a/b.apk" gives host + "/" + "a/b.apk".
                if (!url.startsWith("http")) {
                    String format = url.startsWith("/") ? "%s%s" : "%s/%s";
                    url = String.format(format, HostUtil.Ins().getCurDataHost(), url);
                }
                Log.d(TAG, String.format("DownloadUpdateTask url %s", url));
                int index = url.lastIndexOf("/");
                // The name is taken from the last "/" and keeps that slash; all whitespace is
                // removed, so ".../x/my app.apk" gives "/myapp.apk".
                String fileName = url.substring(index);
                fileName = fileName.replaceAll("\\s", "");
                String saveFilePath = Utils.getRootPath(context) + File.separator + fileName;
                File saveFile = new File(saveFilePath);
                ResponseBody res = null;
                InputStream is = null;
                FileOutputStream fos = null;
                int maxRetryTime = 3;
                int times = 0;
                // Each pass checks the saved file first and otherwise downloads it again, so a
                // finished download is checked as an APK on the next pass. times is shared with
                // the inner retry loop: a first download that succeeds leaves times at 0, it
                // becomes 1 below, and the next pass checks the new file.
                while (true) {
                    try {
                        // an already downloaded apk that is new enough is reported instead of downloading again
                        if (saveFile.exists()) {
                            Log.d(TAG, "DownloadUpdateTask verify " + saveFile.getAbsolutePath());
                            PackageInfo packageInfo = Utils.getDiskApkPackageInfo(context, saveFilePath);
                            // A file that cannot be read as an APK yields a null PackageInfo and
                            // version 0, so it is deleted and downloaded again.
                            int diskVersion = packageInfo == null ? 0 : packageInfo.versionCode;
                            Log.d(TAG, "DownloadUpdateTask verify diskVersion=" + diskVersion + " updateAppVer=" + updateApp.getVersion());
                            if (packageInfo != null && diskVersion >= updateApp.getVersion()) {
                                for (int i = 0; i < client.actListenerNum; i++) {
                                    OnActListener actListener = client.actListeners.get(i);
                                    if (actListener != null) {
                                        actListener.onUpdate(saveFile, updateApp.getTips());
                                    }
                                }
                                return;
                            } else {
                                saveFile.delete();
                            }
                        }
                        // A 512,000-byte buffer copies the body in large chunks.
                        byte[] buffer = new byte[512 * 1000];
                        do {
                            Response response = OKHttpUtils.getIns().getUrlResponse(url);
                            res = response == null ? null : response.body();
                        } while (res == null && ++times < maxRetryTime);
                        is = res.byteStream();
                        fos = new FileOutputStream(saveFile);
                        int len;
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "DownloadUpdateTask download err:" + e.getMessage());
                    } finally {
                        // Each close has its own try because any of the stream, file or body can
                        // still be null when an earlier step failed.
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                        try {
                            res.close();
                        } catch (Exception e) {
                        }
                    }
                    Log.d(TAG, "DownloadUpdateTask download over");
                    // Once the retry count is used up the loop ends without notifying; otherwise
                    // times grows by one and the file is checked again.
                    if (times >= maxRetryTime) {
                        Thread.sleep(1L);
                        break;
                    } else {
                        times++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Cancels every stored download future but leaves the entries and task objects in both maps.
     */
    private void stopDownloadUpdate() {
        if (updateTaskMap != null && !updateTaskMap.isEmpty()) {
            Set<String> pkgSet = updateTaskMap.keySet();
            for (String pkgName : pkgSet) {
                Future<?> future = updateTaskMap.get(pkgName);
                if (future != null) {
                    future.cancel(true);
                }
            }
        }
    }

    /**
     * Keeps at most one active download per package name: an enabled task object blocks a new
     * start, while a released or missing one is cleared from both maps and replaced with a new
     * task on downloadPool.
     */
    public void downloadUpdate(Context context, UpdateApp updateApp) {
        String pkgName = updateApp.getPackageName();
        DownloadUpdateTask downloadUpdateTask = null;
        try {
            downloadUpdateTask = updateTaskObjMap.get(pkgName);
        } catch (Exception e) {
        }
        // The release in each task's finally sets enabled to false, so a finished download counts
        // as idle and the same package can be fetched again.
        boolean isWorking = downloadUpdateTask != null && downloadUpdateTask.isEnabled();
        if (!isWorking) {
            if (downloadUpdateTask != null) {
                downloadUpdateTask.release();
                updateTaskObjMap.remove(pkgName);
            }
            Future<?> future = updateTaskMap.get(pkgName);
            if (future != null) {
                future.cancel(true);
                updateTaskMap.remove(pkgName);
            }
            DownloadUpdateTask task = new DownloadUpdateTask(updateApp, context, this);
            Future taskFuture = downloadPool.submit(task);
            updateTaskObjMap.put(pkgName, task);
            updateTaskMap.put(pkgName, taskFuture);
        }
    }

    /**
     * Counts started activities to tell foreground from background: the first start registers the
     * connectivity receiver, and the count falling to zero unregisters it and stops the client's
     * tasks.
     */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private boolean initDone;
        private LinkClient client;
        private WeakReference<Activity> topActivity;
        /**
         * Started minus stopped tracked activities; 0 or less means no activity is visible.
         */
        private AtomicInteger startedCount;
        private AtomicInteger activeCount;
        /**
         * Copy-on-write list, so contains and remove from lifecycle callbacks never fail on
         * concurrent iteration.
         */
        private CopyOnWriteArrayList<Activity> activities;

        public ActivityCallbacks(LinkClient client) {
            this.client = client;
            this.initDone = false;
            this.topActivity = null;
            this.startedCount = new AtomicInteger(0);
            this.activeCount = new AtomicInteger(0);
            this.activities = new CopyOnWriteArrayList<>();
        }

        /**
         * Drops the activity references and the client; later callbacks then skip the client
         * calls.
         */
        public void release() {
            activities.clear();
            client = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Timber.tag(TAG).d("onActivityCreated " + activity);
            if (topActivity != null) {
                topActivity = new WeakReference<Activity>(activity);
            }
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Timber.tag(TAG).d("onActivityDestroyed " + activity);
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Timber.tag(TAG).d("onActivityPaused " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Timber.tag(TAG).d("onActivityResumed " + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Timber.tag(TAG).d("onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Timber.tag(TAG).d("onActivityStarted " + activity);
            // Adding here as well covers activities created before the callbacks were registered
            // in init.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
            if (startedCount.get() <= 0) {
                Timber.tag(TAG).d("onActivityStarted is foreground");
                if (!initDone) {
                    // Removing app_inited once per callbacks object makes the first "1-1-3"
                    // heartbeat clear the cached notice and image data and then set the flag
                    // again.
                    AppAdapter.Ins().remove(activity.getString(R.string.app_inited));
                    initDone = true;
                }
                if (client != null) {
                    client.regReceiver(activity.getApplicationContext());
                }
            }
            startedCount.incrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Timber.tag(TAG).d("onActivityStopped " + activity);
            // A stop for an activity that was never tracked is ignored, so the counter is not
            // lowered for it.
            if (!activities.contains(activity)) {
                Timber.tag(TAG).d("onActivityStopped activity err");
                return;
            }
            if (startedCount.decrementAndGet() <= 0) {
                Timber.tag(TAG).d("onActivityStopped is background");
                try {
                    // The call is wrapped because client may already be null after release; the
                    // null check below guards onStop.
                    client.unRegReceiver(activity.getApplicationContext());
                } catch (Exception e) {
                }
                if (client != null) {
                    client.onStop(activity);
                }
            }
        }
    }

    /**
     * Pings the host named in the helper four times, stores the transcript and the packet loss
     * percentage in the helper, and marks it not running when done.
     */
    private static class PingHostTask implements Runnable {
        private LinkClient client;
        private PingHelper pingHelper;

        public PingHostTask(LinkClient client, PingHelper pingHelper) {
            this.client = client;
            this.pingHelper = pingHelper;
        }

        public void release() {
            pingHelper = null;
            client = null;
        }

        @Override
        public void run() {
            Process process = null;
            BufferedReader bufferedReader = null;
            String hostIp = "";
            StringBuilder sb = null;
            try {
                String host = pingHelper.getHost();
                hostIp = host;
                int start = 0;
                if (host.startsWith("http://")) {
                    start = 7;
                } else if (host.startsWith("https://")) {
                    start = 8;
                }
                // keep only the host part between the scheme and the first ':' or '/'
                char[] cs = host.toCharArray();
                int len = cs.length;
                sb = new StringBuilder();
                for (int i = start; i < len; i++) {
                    char c = cs[i];
                    if (c != ':' && c != '/') {
                        sb.append(c);
                    } else {
                        break;
                    }
                }
                hostIp = sb.toString().trim();
                MLog.d(TAG, "PingHostTask " + hostIp);
                // An empty host ends the task early; finally still stores "ping null" and clears
                // the running flag.
                if (TextUtils.isEmpty(hostIp)) {
                    hostIp = "ping null";
                    return;
                }
                // Runtime.exec(String) splits the command on whitespace, so the surrounding
                // newlines only separate arguments.
                String cmd = String.format("\nping -c 4 %s\n", hostIp);
                process = Runtime.getRuntime().exec(cmd);
                // The output is read after the process has exited, so the transcript holds the
                // full run of four pings.
                process.waitFor();
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                sb.setLength(0);
                sb.append("\n").append(cmd);
                String line;
                List<String> outList = new ArrayList<>();
                while ((line = bufferedReader.readLine()) != null) {
                    MLog.d(TAG, "PingHostTask result: " + line);
                    sb.append("\t").append(line).append("\n");
                    outList.add(line);
                }
                // hostIp is reused to carry the whole transcript, which finally passes to
                // setQueue; on early exits it holds the host name or "ping null".
                hostIp = sb.toString();
                if (TextUtils.isEmpty(hostIp)) {
                    hostIp = "ping null";
                }
                sb.setLength(0);
                // collect the digits of the "packet loss" percentage
                for (int i = outList.size() - 1; i >= 0; i--) {
                    line = outList.get(i);
                    if (!TextUtils.isEmpty(line) && line.contains("packet loss")) {
                        String[] strs = line.split(",");
                        for (String str : strs) {
                            if (str.contains("packet loss")) {
                                cs = str.toCharArray();
                                char c;
                                for (int j = 0, len2 = cs.length; j < len2; j++) {
                                    c = cs[j];
                                    if (c == '%') {
                                        break;
                                    }
                                    if (c >= '0' && c <= '9') {
                                        sb.append(c);
                                    }
                                }
                            }
                        }
                    }
                }
                // 100 is kept when no loss line was found or parsing failed; InitTask reads a loss
                // of 100 from the DNS ping as a dead network.
                int lost = 100;
                if (sb.length() > 0) {
                    try {
                        lost = Integer.parseInt(sb.toString());
                    } catch (Exception e) {
                    }
                }
                pingHelper.setLossPkgNum(lost);
                MLog.d(TAG, "lossPkgNum = " + lost);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
                if (pingHelper != null) {
                    try {
                        pingHelper.setQueue(hostIp);
                    } catch (Exception e) {
                    }
                    pingHelper.setRunning(false);
                }
                release();
            }
        }
    }

    private String genJsonStr(String method, REGCls regCls, boolean autoReg) {
        Gson gson = null;
        switch (method) {
            case "1-1-31":
                gson = new GsonBuilder().setVersion(1.6).create();
                break;
            case "1-1-2":
                if (!autoReg && (TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_ID")) || TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_PS")))) {
                    gson = new GsonBuilder().setVersion(1.1).create();
                } else {
                    double ver = TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_TOKEN")) ? 1.2 : 1.3;
                    gson = new GsonBuilder().setVersion(ver).create();
                }
                break;
            case "1-1-6":
                gson = new GsonBuilder().setVersion(1.4).create();
                break;
            case "1-1-13":
            case "1-1-30":
                gson = new GsonBuilder().setVersion(1.5).create();
                break;
            default:
                gson = new GsonBuilder().setVersion(1.3).create();
                break;
        }
        return gson.toJson(regCls);
    }

    /**
     * The login and heartbeat loop: it reads stored registration data, logs in with "1-1-2", then
     * sends "1-1-3" heartbeats until stopped, switching API hosts after empty replies and
     * reporting to act listeners.
     */
    private static class InitTask implements Runnable {
        private LinkClient client;
        private String account;
        private String password;
        private boolean autoReg;
        /**
         * Set true at construction and false in stop; the do-while checks it after each pass.
         */
        private boolean running;
        private PingHelper apiPingHelper;
        private PingHelper dnsPingHelper;
        /**
         * Makes onSuccess fire only on the first successful heartbeat of this task, while onToken
         * fires on every one.
         */
        private boolean successNotified;

        public InitTask(LinkClient client, String account, String password, boolean autoReg) {
            this.client = client;
            this.account = account;
            this.password = password;
            this.autoReg = autoReg;
            running = true;
        }

        /**
         * Each release sits in a try because either helper is null when its host was empty or
         * before the first pass.
         */
        private void releasePingHelpers() {
            try {
                apiPingHelper.release();
            } catch (Exception e) {
            }
            try {
                dnsPingHelper.release();
            } catch (Exception e) {
            }
            dnsPingHelper = null;
            apiPingHelper = null;
        }

        public void stop() {
            running = false;
            releasePingHelpers();
            client = null;
        }

        /**
         * Writes both ping transcripts to the file log; it runs only after a failed or empty
         * reply, so the log shows the network state at that time.
         */
        private void logQueues() {
            try {
                String apiQueue = apiPingHelper.getQueue();
                if (!TextUtils.isEmpty(apiQueue)) {
                    MLog.dWithLog(TAG, String.format("%s", apiQueue));
                }
            } catch (Exception e) {
            }
            try {
                String dnsQueue = dnsPingHelper.getQueue();
                if (!TextUtils.isEmpty(dnsQueue)) {
                    MLog.dWithLog(TAG, String.format("%s", dnsQueue));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "InitTask runnning " + Thread.currentThread());
                HostUtil.Ins().init(client.mCtx, UsrInfo.Ins().getInnerHost());
                UsrInfo.Ins().readUserInfo(client.mCtx, account, password, autoReg);
                // Without valid registration data, state -5 and error tips are stored, every act
                // listener gets onFailed, and the task ends without any request.
                if (!UsrInfo.Ins().regInfoIsOK()) {
                    String errText = null;
                    int state = -5;
                    UsrInfo.Ins().setState(state);
                    UsrInfo.Ins().setMsgStr("");
                    errText = client.mCtx.getString(R.string.login_info_err_tips);
                    UsrInfo.Ins().setErrTipsHead(errText);
                    errText = client.mCtx.getString(R.string.no_act_tips, "XXX", String.valueOf(state), UsrInfo.Ins().getMsgStr(), String.valueOf(state), UsrInfo.Ins().getInfo("APP_HARDWARE"));
                    UsrInfo.Ins().setErrTips(errText);
                    for (int i = 0; i < client.actListenerNum; i++) {
                        OnActListener actListener = client.actListeners.get(i);
                        if (actListener != null) {
                            actListener.onFailed();
                        }
                    }
                } else {
                    Params params = new Params();
                    params.setDevice_id(UsrInfo.Ins().getInfo("REG_ID"));
                    params.setSn(UsrInfo.Ins().getInfo("REG_SN"));
                    params.setVersion(String.valueOf(Utils.getSelfVerCode(client.mCtx)));
                    params.setHardware(UsrInfo.Ins().getInfo("APP_HARDWARE"));
                    params.setEmail(UsrInfo.Ins().genEmail(false));
                    com.rendara.data.System system = new com.rendara.data.System();
                    system.setFrom(UsrInfo.Ins().getAppID());
                    system.setVersion("V1");
                    REGCls regCls = new REGCls();
                    regCls.setSystem(system);
                    regCls.setParams(params);
                    // Budget of failed rounds: one per API host, reset after each usable reply.
                    int maxReqTimes = HostUtil.Ins().getApiHostNum();
                    // cached login and heart responses are used once instead of a request while the token is valid
                    boolean localDataReady = !UsrInfo.Ins().tokenExpired() && !TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_DATA_LOGIN"))
                            && !TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_DATA_HEART"));
                    LoginParser loginParser = new LoginParser(client.mCtx);
                    String method = "1-1-2";
                    boolean expireTokenFlag = false;
                    do {
                        boolean tokenExpired = UsrInfo.Ins().tokenExpired();
                        Log.d(TAG, String.format("curTokenExpired=%b igoreTokenExpired=%b", tokenExpired, expireTokenFlag));
                        // expireTokenFlag is set right after a successful login, so an
                        // expired-looking token does not force login again before the first
                        // heartbeat; otherwise an expired token sends the next request as "1-1-2".
                        if (tokenExpired && !expireTokenFlag) {
                            Timber.tag(TAG).d("token expired, login again");
                            method = "1-1-2";
                        }
                        // A new signature, time and nonce are made on every pass, so a retried
                        // request is never an exact repeat.
                        String[] strs = CYUtil.genSign(method);
                        params.setClient_id(UsrInfo.Ins().getInfo("SER_ID"));
                        params.setPassword(UsrInfo.Ins().getInfo("SER_PS"));
                        params.setRpassword(UsrInfo.Ins().getInfo("REG_PS"));
                        system.setTime(strs[1]);
                        system.setSign(strs[0]);
                        system.setNonce(Utils.genNonceStr());
                        params.setToken(UsrInfo.Ins().getInfo("SER_TOKEN"));
                        regCls.setMethod(method);
                        String jsonStr = client.genJsonStr(method, regCls, autoReg);
                        // The previous pass's pings are released before new ones start on the
                        // current API host and the first DNS resolver address.
                        releasePingHelpers();
                        String host = HostUtil.Ins().getCurApiHost();
                        Timber.tag(TAG).d("apiHost=%s", host);
                        apiPingHelper = client.startPingHostTask(host);
                        dnsPingHelper = client.startPingHostTask(MHttpDns.resolverAddrs()[0]);
                        String valStr = null;
                        HttpResult httpResult = null;
                        // Cached data is used for at most two passes: the login reply while the
                        // method is "1-1-2", then the heart reply, after which the flag is cleared
                        // and every later pass goes to the network. Integer.MAX_VALUE as the code
                        // marks the reply as cached.
                        if (localDataReady) {
                            httpResult = new HttpResult();
                            httpResult.setCode(Integer.MAX_VALUE);
                            if (method.equals("1-1-2")) {
                                httpResult.setResult(UsrInfo.Ins().getInfo("SER_DATA_LOGIN"));
                            } else {
                                httpResult.setResult(UsrInfo.Ins().getInfo("SER_DATA_HEART"));
                                localDataReady = false;
                            }
                            valStr = httpResult.getResult();
                        } else {
                            int j = 0;
                            // Same retry rule as PayTask: at most four requests until one returns
                            // a non-empty body.
                            while (true) {
                                httpResult = OKHttpUtils.getIns().getJsonUrlStrNew(host, jsonStr);
                                valStr = httpResult.getResult();
                                if (!TextUtils.isEmpty(valStr)) {
                                    break;
                                } else {
                                    j++;
                                    if (j > 3) {
                                        break;
                                    }
                                }
                            }
                        }
                        String fmt = "ipaddr=%s %s\nhost=%s\nmethod=%s\ncode:%d\nerr:%s\njsonStr=%s\nvalStr=%s";
                        int errCode = httpResult.getCode();
                        String content = String.format(Locale.getDefault(), fmt, UsrInfo.Ins().getInfo("NET_IP"), UsrInfo.Ins().getInfo("NET_ADDR"), host, method, errCode, httpResult.getErrMsg(), jsonStr, valStr);
                        MLog.dWithLog(TAG, content);
                        // Labeled block: break process skips to the expireTokenFlag reset after it
                        // and loops again, while continue at its end goes to the loop check and
                        // skips that reset.
                        process:
                        {
                            // An empty or error reply costs one round; while rounds remain and the
                            // code is 602 or less, the task sleeps so each round lasts about 7 s
                            // and then switches host. Example: logging took 300 ms, so it sleeps
                            // 6700 ms. A cached reply has code Integer.MAX_VALUE and therefore
                            // never retries here.
                            if (TextUtils.isEmpty(valStr) || Utils.jsonIsErr(valStr)) {
                                long t1 = System.currentTimeMillis();
                                logQueues();
                                long t2 = System.currentTimeMillis();
                                Timber.tag(TAG).d("endSleepT = %d", t2 - t1);
                                --maxReqTimes;
                                if (maxReqTimes < 0 || errCode > 602) {
                                    // With no retry left, the bad reply still goes on to the
                                    // parsing below.
                                    MLog.eWithLog(TAG, "server data empty, timeout, needn't retry");
                                } else {
                                    long sleepT = Math.max(7000L - (t2 - t1), 0);
                                    MLog.eWithLog(TAG, "server data empty, sleep " + sleepT);
                                    Thread.sleep(sleepT);
                                    HostUtil.Ins().switchNextApiHost();
                                    break process;
                                }
                            }
                            maxReqTimes = HostUtil.Ins().getApiHostNum();
                            switch (method) {
                                case "1-1-2":
                                    loginParser.parseResponse(valStr, "1-1-2");
                                    loginParser.saveUserInfo(UsrInfo.Ins());
                                    // An empty token with a reply the parser marks expired retries
                                    // login at once on the same host, without sleeping or
                                    // reporting failure.
                                    if (TextUtils.isEmpty(UsrInfo.Ins().getInfo("SER_TOKEN")) && loginParser.isTokenExpired()) {
                                        MLog.eWithLog(TAG, "login failure, login again");
                                        break process;
                                    }
                                    Log.d(TAG, "BuildConfig.METHOD_LOGIN result " + UsrInfo.Ins().isLoginOK());
                                    if (UsrInfo.Ins().isLoginOK()) {
                                        // In the case HostUtil reports here, the host that just
                                        // answered is made the current API host and saved under
                                        // cache_spec_api_hosts.
                                        if (HostUtil.Ins().getApiHostsNoDataApi()) {
                                            HostUtil.Ins().setHostForCurApi(host);
                                            AppAdapter.Ins().saveStr(client.mCtx.getString(R.string.cache_spec_api_hosts), host);
                                        }
                                        // The next pass sends a heartbeat, and the flag keeps it
                                        // from being turned back into a login by the token check
                                        // at the top.
                                        method = "1-1-3";
                                        expireTokenFlag = true;
                                    } else {
                                        // A DNS ping with 100 percent loss replaces the parser's
                                        // message with the bad network text before the error tips
                                        // are built.
                                        if (dnsPingHelper != null && dnsPingHelper.getLossPkgNum() == 100) {
                                            loginParser.setMsg(client.mCtx.getString(R.string.net_bad));
                                        }
                                        int loginState = UsrInfo.Ins().getState();
                                        String errText = null;
                                        // Maps the stored login state to a headline; state -8 in
                                        // auto-register mode instead sets autoReg and retries
                                        // login, which makes genJsonStr choose version 1.2 or 1.3.
                                        switch (loginState) {
                                            case -6:
                                                errText = client.mCtx.getString(R.string.login_ser_err_tips);
                                                break;
                                            case -5:
                                                errText = client.mCtx.getString(R.string.login_info_err_tips);
                                                break;
                                            case -3:
                                                errText = client.mCtx.getString(R.string.login_expire_err_tips);
                                                break;
                                            case -8:
                                                if (UsrInfo.Ins().isAutoRegMode()) {
                                                    autoReg = true;
                                                    break process;
                                                } else {
                                                    errText = client.mCtx.getString(R.string.login_exists_err_tips);
                                                    break;
                                                }
                                            case -9:
                                                errText = client.mCtx.getString(R.string.login_duplicate_err_tips);
                                                break;
                                            default:
                                                errText = client.mCtx.getString(R.string.login_oth_err_tips);
                                                break;
                                        }
                                        UsrInfo.Ins().setErrTipsHead(errText);
                                        errText = client.mCtx.getString(R.string.no_act_tips, UsrInfo.Ins().getInfo("SER_ID"), String.valueOf(loginParser.getCode()), UsrInfo.Ins().getMsgStr(), String.valueOf(httpResult.getCode()), UsrInfo.Ins().getInfo("APP_HARDWARE"));
                                        UsrInfo.Ins().setErrTips(errText);
                                        for (int k = 0; k < client.actListenerNum; k++) {
                                            OnActListener actListener = client.actListeners.get(k);
                                            if (actListener != null) {
                                                actListener.onFailed();
                                            }
                                        }
                                        expireTokenFlag = false;
                                    }
                                    break;
                                case "1-1-3":
                                    // The first heartbeat after ActivityCallbacks removed
                                    // app_inited clears the stored notice text, notice duration
                                    // and image URLs, then sets the flag so later heartbeats skip
                                    // this.
                                    String initedKey = client.mCtx.getString(R.string.app_inited);
                                    AppAdapter adapter = AppAdapter.Ins();
                                    if (!adapter.getBool(initedKey)) {
                                        adapter.remove(client.mCtx.getString(R.string.notice_text));
                                        adapter.remove(client.mCtx.getString(R.string.notice_duration));
                                        adapter.remove(client.mCtx.getString(R.string.cache_img_urls));
                                        adapter.saveBool(initedKey, true);
                                    }
                                    loginParser.parseResponse(valStr, "1-1-3");
                                    loginParser.saveUserInfo(UsrInfo.Ins());
                                    Log.d(TAG, "BuildConfig.METHOD_HEART result " + UsrInfo.Ins().isLoginOK());
                                    if (UsrInfo.Ins().isLoginOK()) {
                                        if (HostUtil.Ins().getApiHostsNoDataApi()) {
                                            HostUtil.Ins().setHostForCurApi(host);
                                            adapter.saveStr(client.mCtx.getString(R.string.cache_spec_api_hosts), host);
                                        }
                                        for (int k = 0; k < client.actListenerNum; k++) {
                                            OnActListener actListener = client.actListeners.get(k);
                                            if (actListener != null) {
                                                if (!successNotified) {
                                                    actListener.onSuccess();
                                                }
                                                // onInfo and onImg fire only when the parser reports
                                                // that the notice or images changed, so listeners
                                                // are not sent the same content each heartbeat.
                                                if (loginParser.isNoticeChanged()) {
                                                    actListener.onInfo(loginParser.getInfoTitle(), loginParser.getNoticeText());
                                                }
                                                if (loginParser.isImagesChanged()) {
                                                    actListener.onImg(adapter.getSysImgUrls(client.mCtx));
                                                }
                                                actListener.onToken();
                                            }
                                        }
                                        successNotified = true;
                                    }
                                    // An expired token or a failed heartbeat sends the next pass
                                    // back to login at once, without the heartbeat sleep.
                                    if (loginParser.isTokenExpired() || !UsrInfo.Ins().isLoginOK()) {
                                        Timber.tag(TAG).d("stop heart, login again");
                                        method = "1-1-2";
                                        break process;
                                    }
                                    HostUtil.Ins().syncApiAndDataHost(HostUtil.Ins().getCurApiHost());
                                    // at least a minute apart: a reply without token time leaves 0
                                    long heartInterval = Math.max(loginParser.getRemainMillis(), 60 * 1000L);
                                    Timber.tag(TAG).d("next heart sleep %d", heartInterval);
                                    Thread.sleep(heartInterval);
                                    expireTokenFlag = false;
                                    break;
                                default:
                                    expireTokenFlag = false;
                                    break;
                            }
                            // A reply that leaves the user not logged in starts the log upload,
                            // tells listeners it began, cancels this task's own future and
                            // returns, so the loop stops here.
                            if (!UsrInfo.Ins().isLoginOK()) {
                                client.feedBackLog(client.mCtx);
                                String resultStr = client.mCtx.getString(R.string.feedback_start_tips);
                                for (int k = 0; k < client.actListenerNum; k++) {
                                    OnActListener actListener = client.actListeners.get(k);
                                    if (actListener != null) {
                                        actListener.onFeedBackLogNotify(resultStr);
                                    }
                                }
                                client.stopInitTask(true);
                                return;
                            }
                            List<UpdateApp> appList = loginParser.getUpdateApps();
                            int len = appList == null ? 0 : appList.size();
                            Timber.tag(TAG).d("updateAppNum=%d", len);
                            for (int k = 0; k < len; k++) {
                                UpdateApp updateApp = appList.get(k);
                                // downloadUpdate skips packages that already have an enabled
                                // download, so repeated heartbeats do not start duplicate
                                // downloads.
                                client.downloadUpdate(client.mCtx, updateApp);
                            }
                            continue;
                        }
                        expireTokenFlag = false;
                    } while (running);
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // stop runs on every exit, including interrupts from stopInitTask, releasing pings
                // and dropping the client.
                stop();
            }
        }
    }

    /**
     * Looks up the public IP and stores it under NET_IP, NET_ADDR and NET_INFO; act listeners get
     * onPubIpAddOver even when the lookup returned null.
     */
    private static class PubIpTask implements Runnable {
        private Context context;
        private LinkClient client;

        public void release() {
            client = null;
            context = null;
        }

        public PubIpTask(final LinkClient client, Context context) {
            this.client = client;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String[] ipInfos = Utils.getPubIPInfo();
                if (ipInfos != null) {
                    // Index 0 is stored as NET_IP, 1 as NET_ADDR and 2 as NET_INFO; InitTask
                    // writes the first two into its request log.
                    UsrInfo.Ins().putInfo("NET_INFO", ipInfos[2]);
                    UsrInfo.Ins().putInfo("NET_IP", ipInfos[0]);
                    UsrInfo.Ins().putInfo("NET_ADDR", ipInfos[1]);
                }
                for (int i = 0; i < client.actListenerNum; i++) {
                    client.actListeners.get(i).onPubIpAddOver();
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
     * Starts the login loop with empty account and password, so UsrInfo.readUserInfo works from
     * stored data.
     */
    public synchronized boolean startInitTask(boolean signUp, boolean forceStop) {
        Timber.tag(TAG).d("startInitTask forceStop=%b", forceStop);
        return startInitTask("", "", signUp, forceStop);
    }

    public synchronized boolean startInitTask() {
        Timber.tag(TAG).d("startInitTask");
        return startInitTask(true, false);
    }

    /**
     * Returns true only when an unfinished task was left running because forceStop was false;
     * otherwise any old task is cancelled and false is returned, both when a new task starts and
     * when manual login mode blocks it. Throws before init.
     */
    public synchronized boolean startInitTask(String regId, String regPs, boolean signUp, boolean forceStop) {
        Log.d(TAG, String.format("startInitTask regId=%s regPs=%s signUp=%b forceStop=%b", regId, TextUtils.isEmpty(regPs) ? regPs : "***", signUp, forceStop));
        if (!inited) {
            throw new IllegalArgumentException("must first call init method");
        }
        if ((initTask != null) && !initTask.isDone() && (!forceStop)) {
            return true;
        }
        stopInitTask(true);
        if (UsrInfo.Ins().isManuallyLogin()) {
            return false;
        }
        initTask = taskPool.submit(new InitTask(this, regId, regPs, signUp));
        return false;
    }

    /**
     * cancel(true) interrupts the loop's sleep, so InitTask leaves through its catch and its
     * finally calls stop.
     */
    public synchronized void stopInitTask(boolean stopNotify) {
        Timber.tag(TAG).d("stopInitTask " + initTask);
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
    }

    /**
     * Only the first call has an effect: it stores the app settings in UsrInfo, sets up the HTTP,
     * storage and log helpers and registers the lifecycle callbacks, which starts foreground
     * tracking. The context's application context must be an Application.
     */
    public synchronized void init(Context ctx, String appHostStr, String appID, String appKEY,
                                  String transferKey, String confName, String vodKey, String vodApiKey, String providerStr, String contentTAG, boolean showTips, int devType) {
        if (inited) {
            return;
        }
        Log.i(TAG, "initLog appHostStr: " + appHostStr + ", appID: " + appID + ", appKEY: " + (TextUtils.isEmpty(appKEY) ? appKEY : "***") + ", confName: " + confName + ", providerStr: " + providerStr + ", contentTAG: " + contentTAG + ", showTips: " + showTips + ", devType: " + devType + ",vodKey: " + (TextUtils.isEmpty(vodKey) ? vodKey : "***") + ",vodApiKey: " + vodApiKey);
        mCtx = ctx.getApplicationContext();
        Application application = (Application) mCtx;
        application.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
        OKHttpUtils.getIns().initNetTools(application);
        AppAdapter.Ins().init(application);
        UsrInfo.Ins().setInnerHost(appHostStr);
        UsrInfo.Ins().setDevType(devType);
        UsrInfo.Ins().setAppID(appID);
        UsrInfo.Ins().setAppKEY(appKEY);
        UsrInfo.Ins().setTransferKey(transferKey);
        UsrInfo.Ins().setProviderStr(providerStr);
        UsrInfo.Ins().setContentTAG(contentTAG);
        UsrInfo.Ins().setShowTips(showTips);
        UsrInfo.Ins().setConfName(confName);
        UsrInfo.Ins().setVodKey(vodKey);
        UsrInfo.Ins().setVodApiPath(vodApiKey);
        // APP_HARDWARE starts empty on every init; requests send whatever value it holds when they
        // are built.
        UsrInfo.Ins().putInfo("APP_HARDWARE", "");
        MLog.init(application);
        inited = true;
    }

    /**
     * Returns null unless SER_ID, SER_PS, REG_SN and SER_TOKEN are all non-empty; REG_SN fills
     * both sn and device_id, and only "1-1-31" adds an app id. The time, sign and nonce are new on
     * every call, so a result should be sent soon after it is built.
     */
    public REGCls genCommonREGClsForMethod(String method) {
        REGCls regCls = new REGCls();
        UsrInfo usrInfo = UsrInfo.Ins();
        String clientID = usrInfo.getInfo("SER_ID");
        String clientPs = usrInfo.getInfo("SER_PS");
        String devId = usrInfo.getInfo("REG_SN");
        String token = usrInfo.getInfo("SER_TOKEN");
        if ((TextUtils.isEmpty(clientID)) || (TextUtils.isEmpty(clientPs)) || (TextUtils.isEmpty(devId)) || (TextUtils.isEmpty(token))) {
            return null;
        }
        Params params = new Params();
        params.setClient_id(clientID);
        params.setPassword(clientPs);
        params.setSn(devId);
        params.setToken(token);
        params.setHardware(usrInfo.getInfo("APP_HARDWARE"));
        params.setVersion(String.valueOf(Utils.getSelfVerCode(mCtx)));
        params.setDevice_id(devId);
        params.setEmail(usrInfo.genEmail(false));
        if (method.equals("1-1-31")) {
            params.setApp_id("104");
        }
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(usrInfo.getAppID());
        system.setVersion("V1");
        system.setNonce(Utils.genNonceStr());
        regCls.setMethod(method);
        regCls.setSystem(system);
        regCls.setParams(params);
        String[] strs = CYUtil.genSign(method);
        regCls.getSystem().setTime(strs[1]);
        regCls.getSystem().setSign(strs[0]);
        Timber.tag(TAG).d("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls);
        return regCls;
    }

    /**
     * Clears stored user data, switches to auto-register mode with sn as the default MAC and sends
     * "1-1-2" to the inner host twice. It returns null when a reply leaves state -2 or -3, and
     * otherwise a text log of both exchanges.
     */
    public String regDev(Context context, String sn) {
        NetType.setDefaultMac(sn);
        UsrInfo.Ins().delInfos();
        UsrInfo.Ins().setAutoRegMode(true);
        UsrInfo.Ins().readUserInfo(context, null, null, false);
        Params params = new Params();
        params.setDevice_id(UsrInfo.Ins().getInfo("REG_ID"));
        params.setSn(UsrInfo.Ins().getInfo("REG_SN"));
        params.setVersion(String.valueOf(Utils.getSelfVerCode(context)));
        params.setHardware(UsrInfo.Ins().getInfo("APP_HARDWARE"));
        params.setEmail(UsrInfo.Ins().genEmail(true));
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(UsrInfo.Ins().getAppID());
        system.setVersion("V1");

        REGCls regCls = new REGCls();
        regCls.setSystem(system);
        regCls.setParams(params);
        String[] strs = CYUtil.genSign("1-1-2");
        params.setClient_id(UsrInfo.Ins().getInfo("SER_ID"));
        params.setPassword(UsrInfo.Ins().getInfo("SER_PS"));
        params.setRpassword(UsrInfo.Ins().getInfo("REG_PS"));
        system.setTime(strs[1]);
        system.setSign(strs[0]);
        system.setNonce(Utils.genNonceStr());
        params.setToken(UsrInfo.Ins().getInfo("SER_TOKEN"));
        regCls.setMethod("1-1-2");

        StringBuilder sb = new StringBuilder();
        sb.append("regDev:\n\n");

        // The same signed request object is sent on both passes; only the Gson version differs,
        // pass 0 using the non-auto-register choice and pass 1 the auto-register one.
        for (int i = 0; i < 2; i++) {
            boolean retry = i == 1;

            String jsonStr = genJsonStr("1-1-2", regCls, retry);
            Log.d(TAG, "regDev regJson -> " + jsonStr);

            String valStr;
            int j = 0;
            while (true) {
                valStr = OKHttpUtils.getIns().getJsonUrlStrNew(UsrInfo.Ins().getInnerHost(), jsonStr).getResult();
                if (!TextUtils.isEmpty(valStr)) {
                    break;
                } else {
                    j++;
                    if (j > 3) {
                        break;
                    }
                }
            }
            Log.d(TAG, "regDev valStr -> " + valStr);

            LoginParser loginParser = new LoginParser(context);
            loginParser.parseResponse(valStr, "1-1-2");
            // The parsed reply is written into UsrInfo, so the caller's later getState and payDev
            // read this device's data.
            loginParser.applyToUserInfo(UsrInfo.Ins(), false);

            sb.append("request:\n");
            sb.append("    ").append(jsonStr).append("\n");
            sb.append("response:\n");
            sb.append("    ").append(valStr).append("\n");

            int state = loginParser.getState();
            // A null return tells the batch callers that registration went through, and they then
            // recharge; state -3 also leads to a recharge there.
            if (-8 != state && (state == -2 || state == -3)) {
                return null;
            }
        }

        return sb.toString();
    }

    /**
     * Synchronous form of PayTask against the inner host: up to four tries, null when the recharge
     * message matches the success text, and otherwise a text with the request and response.
     */
    public String payDev(Context context, String cardNo, String cardPs) {
        UsrInfo usrInfo = UsrInfo.Ins();
        REGCls regCls = new REGCls();
        Params params = new Params();
        params.setClient_id(usrInfo.getInfo("SER_ID"));
        params.setPassword(usrInfo.getInfo("SER_PS"));
        params.setSn(usrInfo.getInfo("REG_SN"));
        params.setToken(usrInfo.getInfo("SER_TOKEN"));
        params.setCard_sn(cardNo);
        params.setCard_pwd(cardPs);
        params.setDevice_id(usrInfo.getInfo("REG_ID"));
        params.setHardware(usrInfo.getInfo("APP_HARDWARE"));
        params.setEmail(usrInfo.genEmail(false));
        params.setVersion(String.valueOf(Utils.getSelfVerCode(context)));
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(usrInfo.getAppID());
        system.setVersion("V1");
        regCls.setMethod("1-1-6");
        regCls.setSystem(system);
        regCls.setParams(params);
        String[] strs = CYUtil.genSign("1-1-6");
        regCls.getSystem().setTime(strs[1]);
        regCls.getSystem().setSign(strs[0]);
        String jsonStr = genJsonStr("1-1-6", regCls, false);
        Log.d(TAG, "payDev regJson -> 1-1-6 cardNo=" + cardNo + " cardPs=***");
        String valStr;
        String host = UsrInfo.Ins().getInnerHost();
        int j = 0;
        while (true) {
            valStr = OKHttpUtils.getIns().getJsonUrlStr(host, jsonStr);
            if (!TextUtils.isEmpty(valStr)) {
                break;
            } else {
                j++;
                if (j > 3) {
                    break;
                }
            }
        }
        Log.d(TAG, "PayTask valStr -> " + valStr);

        RechargeParser rechargeParser = new RechargeParser();
        rechargeParser.parse(valStr);
        if (!TextUtils.isEmpty(rechargeParser.getMsg()) && rechargeParser.getMsg().equals("成功")) {
            return null;
        }
        String respStr = "regDev:\n\nrequest:\n" +
                "    " + jsonStr + "\n" +
                "response:\n" +
                "    " + valStr + "\n";
        return respStr;
    }

    /**
     * Builds the "1-1-33" body with the VOD signature, the system language and type 0; it returns
     * null when any of the four stored credentials is empty.
     */
    public NewVodRoot questNewVodBodyGet(Context context) {
        NewVodRoot root = new NewVodRoot();
        UsrInfo usrInfo = UsrInfo.Ins();
        String clientID = usrInfo.getInfo("SER_ID");
        String clientPs = usrInfo.getInfo("SER_PS");
        String devId = usrInfo.getInfo("REG_SN");
        String token = usrInfo.getInfo("SER_TOKEN");
        if ((TextUtils.isEmpty(clientID)) || (TextUtils.isEmpty(clientPs)) || (TextUtils.isEmpty(devId)) || (TextUtils.isEmpty(token))) {
            return null;
        }
        NewVodParams params = new NewVodParams();
        params.setPassword(clientPs);
        params.setDevice_id(devId);
        params.setSn(devId);
        params.setClient_id(clientID);
        params.setHardware(usrInfo.getInfo("APP_HARDWARE"));
        params.setToken(token);
        params.setSystem_lang(LangUtils.getSysLangParams(context));
        Log.d("setSystem_lang", LangUtils.getSysLangParams(context));
        Log.d("setSystem_lang2", LangUtils.getDstLang(context));
        params.setType_id(0);
        String[] strs = CYUtil.genVodSign("1-1-33");
        NewVodSystem system = new NewVodSystem();
        system.setSign(strs[0]);
        system.setFrom(usrInfo.getAppID());
        system.setTime(strs[1]);
        system.setVersion("V1");
        root.setMethod("1-1-33");
        root.setParams(params);
        root.setSystem(system);
        return root;
    }

    /**
     * Builds request headers from the stored user id and token, plus a fresh x-api-key when
     * questHeart is set. It returns null when the token has expired and questHeart is false, or
     * when no header was added. Example: empty id and token with questHeart false leave resFlag 0
     * and give null.
     */
    public Map<String, String> reqInnerHeaders(Context context, boolean questHeart) {
        if (!questHeart && UsrInfo.Ins().tokenExpired()) {
            Timber.tag(TAG).e("reqInnerHeaders tokenExpired");
            return null;
        }
        int resFlag = 0;
        ArrayMap<String, String> headerMap = null;
        try {
            String userid = UsrInfo.Ins().getInfo("SER_ID");
            String usertoken = UsrInfo.Ins().getInfo("SER_TOKEN");
            headerMap = new ArrayMap<>();
            if (!TextUtils.isEmpty(userid)) {
                headerMap.put(context.getString(R.string.http_headers_userid), userid);
                resFlag = 1;
            }
            if (!TextUtils.isEmpty(usertoken)) {
                headerMap.put(context.getString(R.string.http_headers_usertoken), usertoken);
                resFlag = 1;
            }
            if (questHeart) {
                // genXak refreshes the key stored in UsrInfo, so getXak right after returns the
                // new value.
                CYUtil.genXak(UsrInfo.Ins());
                headerMap.put(context.getString(R.string.http_headers_xapikey), UsrInfo.Ins().getXak());
                resFlag = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "reqInnerHeaders err: " + e.getMessage());
        }
        Log.d(TAG, "reqInnerHeaders over");
        return resFlag == 1 ? headerMap : null;
    }

    /**
     * String form of the same headers, one "name:value" per line; both id and token must be
     * present or the result is an empty string, and an expired token without questHeart gives
     * null.
     */
    public String reqInnerStrHeaders(Context context, boolean questHeart) {
        if (!questHeart && UsrInfo.Ins().tokenExpired()) {
            Timber.tag(TAG).e("reqInnerStrHeaders tokenExpired");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            String userid = UsrInfo.Ins().getInfo("SER_ID");
            String usertoken = UsrInfo.Ins().getInfo("SER_TOKEN");
            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(usertoken)) {
                sb.append(context.getString(R.string.http_headers_userid)).append(":").append(userid).append("\n");
                sb.append(context.getString(R.string.http_headers_usertoken)).append(":").append(usertoken);
                if (questHeart) {
                    CYUtil.genXak(UsrInfo.Ins());
                    sb.append("\n");
                    sb.append(context.getString(R.string.http_headers_xapikey)).append(":").append(UsrInfo.Ins().getXak());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "reqInnerStrHeaders err: " + e.getMessage());
        }
        Log.d(TAG, "reqInnerStrHeaders over");
        return sb.toString();
    }

    public Observable<License> makeDevReg(License license) {
        return Observable.create(new ObservableOnSubscribe<License>() {
            @Override
            public void subscribe(ObservableEmitter<License> emitter) {

            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Returns null for a null task so callers can store the result without checking.
     */
    public Future<?> submitTask(Runnable task) {
        return task == null ? null : taskPool.submit(task);
    }

    private void stopPingHostTask(Future<?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Returns a helper already marked running, with its future attached; PingHostTask clears the
     * flag when it ends, and an empty host gives null and no task.
     */
    private PingHelper startPingHostTask(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        PingHelper pingHelper = new PingHelper();
        pingHelper.setRunning(true);
        pingHelper.setHost(host);
        pingHelper.setTask(submitTask(new PingHostTask(this, pingHelper)));
        return pingHelper;
    }

    /**
     * Emits one CardInfo per row of the JSON "rows" array that has both card_sn and card_pwd. A
     * missing or empty file, a body that is not an object or a missing array gives an empty
     * stream, and the read runs on the IO scheduler.
     */
    public Observable<CardInfo> makeCardInfoObservable(Context context, final String cardPath, final boolean cardInAssets) {
        return Observable.just(cardPath).flatMap(new Function<String, ObservableSource<? extends CardInfo>>() {
            @Override
            public ObservableSource<? extends CardInfo> apply(String cardPath) throws IOException {
                Log.d(TAG, "makeLicensesObservale apply " + cardPath);
                if (!cardInAssets) {
                    File cardFile = new File(cardPath);
                    if (!cardFile.exists() || (cardFile.length() <= 0)) {
                        return Observable.empty();
                    }
                }
                InputStream is = null;
                if (cardInAssets) {
                    is = context.getAssets().open(cardPath);
                } else {
                    is = new FileInputStream(cardPath);
                }
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                JsonObject jsonData = JsonHelper.getAsObject(inputStreamReader);
                is.close();
                if (jsonData == null) {
                    return Observable.empty();
                }
                List<CardInfo> list = new ArrayList<>();
                JsonArray jsonArr = JsonHelper.getAsArray(jsonData, "rows");
                if (jsonArr == null) {
                    return Observable.empty();
                }
                int len = jsonArr.size();
                JsonObject cardObj = null;
                String cardNo = null;
                String cardPs = null;
                for (int i = 0; i < len; i++) {
                    cardObj = jsonArr.get(i).getAsJsonObject();
                    cardNo = JsonHelper.getAsString(cardObj, "card_sn");
                    cardPs = JsonHelper.getAsString(cardObj, "card_pwd");

                    if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPs)) {
                        continue;
                    }
                    list.add(new CardInfo(cardNo, cardPs));
                }
                return Observable.fromIterable(list);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits a DevInfo for each row of the first XLSX sheet whose second cell (index 1) MacGenType
     * accepts; a missing or empty file gives an empty stream.
     */
    public Observable<DevInfo> makeDevInfoObservable(Context context, final String devPath, final boolean devInAssets) {
        return Observable.just(devPath).flatMap(new Function<String, ObservableSource<? extends DevInfo>>() {
            @Override
            public ObservableSource<? extends DevInfo> apply(String devPath) throws IOException {
                Log.d(TAG, "makeLicensesObservale apply " + devPath);
                List<DevInfo> list = new ArrayList<>();
                InputStream is = null;
                if (!devInAssets) {
                    File devFile = new File(devPath);
                    if (!devFile.exists() || (devFile.length() <= 0)) {
                        return Observable.empty();
                    }
                }
                if (devInAssets) {
                    is = context.getAssets().open(devPath);
                } else {
                    is = new FileInputStream(devPath);
                }
                // XSSFWorkbook reads the whole stream when it is built, so the stream can be
                // closed before the rows are walked.
                XSSFWorkbook workbook = new XSSFWorkbook(is);
                XSSFSheet sheet = workbook.getSheetAt(0);
                Iterator<Row> it = sheet.rowIterator();
                is.close();
                XSSFRow row = null;
                String cellText = null;
                Cell cell = null;
                while (it.hasNext()) {
                    row = (XSSFRow) it.next();
                    cell = row.getCell(1);
                    cellText = cell == null ? "" : cell.toString();
                    if (MacGenType.isMac(cellText)) {
                        list.add(new DevInfo(cellText));
                    }
                    Log.w(TAG, "makeLicensesObservale cellText: " + cellText);
                }
                workbook.close();
                return Observable.fromIterable(list);
            }
        }).subscribeOn(Schedulers.io());
    }

    public void execbatchRecharge(Context context, String devPath, boolean devInAssets, String cardPath, boolean cardInAssets) {
        // zip pairs the n-th device with the n-th card and stops at the shorter list, so extra
        // devices or cards are left alone.
        Observable.zip(makeDevInfoObservable(context, devPath, devInAssets), makeCardInfoObservable(context, cardPath, cardInAssets),
                new BiFunction<DevInfo, CardInfo, License>() {
            @Override
            public License apply(DevInfo devInfo, CardInfo cardInfo) {
                return new License(devInfo.getId(), cardInfo.getCardId(), cardInfo.getCardPs());
            }
        }).map(new Function<License, License>() {
            @Override
            public License apply(License license) {
                // register the device, and recharge it when that worked or it has expired
                String resultStr = regDev(context, license.getId());
                if (TextUtils.isEmpty(resultStr) || -3 == UsrInfo.Ins().getState()) {
                    resultStr = payDev(context, license.getCardId(), license.getCardPs());
                }
                // A license is OK when the last step returned an empty result: registration alone,
                // or the recharge that followed it.
                license.setOK(TextUtils.isEmpty(resultStr));
                return license;
            }
        }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<License>() {
            @Override
            public void accept(License license) {
                Log.d(TAG, "execbatchRecharge " + license.getId() + " ok=" + license.isOK());
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e(TAG, "execbatchRecharge err " + throwable);
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() {
                Log.d(TAG, "execbatchRecharge over");
            }
        }).onErrorComplete().subscribe();
    }

    /**
     * Text-file variant of the batch recharge on taskPool; any earlier batch is cancelled first,
     * and results go to the handler as message msgWhat.
     */
    public void startMakeBatchRechargeTask(Context context, String devPath, boolean devInAssets, String cardPath, boolean cardInAssets, List<String> rows, Handler handler, int msgWhat) {
        Log.d(TAG, "startMakeBatchRechargeTask");
        stopMakeBatchRechargeTask();
        makeBatchRechargeTask = taskPool.submit(new BatchRechargeTask(this, context, devPath, devInAssets, cardPath, cardInAssets, rows, handler, msgWhat));
    }

    /**
     * Reads device ids and card lines one pair at a time, registers each device and recharges it
     * when needed, and collects failed ids and card lines. In its finally it saves DevIds.txt,
     * Cards.txt and msg.txt and sends the log to the handler.
     */
    private static class BatchRechargeTask implements Runnable {
        private LinkClient client;
        private Context context;
        private String devPath;
        private boolean devInAssets;
        private String cardPath;
        private boolean cardInAssets;
        private Handler handler;
        private int msgWhat;
        private List<String> rows;

        public BatchRechargeTask(LinkClient client, Context context, String devPath, boolean devInAssets, String cardPath, boolean cardInAssets, List<String> rows, Handler handler, int msgWhat) {
            this.client = client;
            this.context = context;
            this.devPath = devPath;
            this.devInAssets = devInAssets;
            this.cardPath = cardPath;
            this.cardInAssets = cardInAssets;
            this.handler = handler;
            this.msgWhat = msgWhat;
            this.rows = rows;
        }

        public void release() {
            client = null;
            context = null;
            handler = null;
        }

        @Override
        public void run() {
            BufferedReader devReader = null;
            BufferedReader cardReader = null;
            StringBuilder logSb = new StringBuilder();
            StringBuilder devErrorIdSb = new StringBuilder();
            StringBuilder cardErrorNoSb = new StringBuilder();
            try {
                // Returning here still runs finally, so the handler gets the "err..." line for a
                // missing or empty file.
                if (!devInAssets) {
                    File devFile = new File(devPath);
                    if (!devFile.exists() || (devFile.length() <= 0)) {
                        logSb.append(devPath).append(" err...").append("\n");
                        return;
                    }
                }
                if (!cardInAssets) {
                    File cardFile = new File(cardPath);
                    if (!cardFile.exists() || (cardFile.length() <= 0)) {
                        logSb.append(cardPath).append(" err...").append("\n");
                        return;
                    }
                }
                InputStream is = null;
                if (devInAssets) {
                    is = context.getAssets().open(devPath);
                } else {
                    is = new FileInputStream(devPath);
                }
                InputStreamReader devReader2 = new InputStreamReader(is);
                devReader = new BufferedReader(devReader2);

                if (!cardInAssets) {
                    is = new FileInputStream(cardPath);
                } else {
                    is = context.getAssets().open(cardPath);
                }
                InputStreamReader cardReader2 = new InputStreamReader(is);
                cardReader = new BufferedReader(cardReader2);

                // Card lines need at least 8 digits, then non-digits, then at least 6 digits;
                // "12345678 ,654321" gives card 12345678 and password 654321.
                String regex = "(\\d{8,})\\D+(\\d{6,})";
                Pattern cardPattern = Pattern.compile(regex);

                // Only a line of exactly 12 hex characters counts as a bare MAC; other ids are
                // sent as they were read.
                regex = "^[a-fA-F\\d]{12}$";
                Pattern macPattern = Pattern.compile(regex);
                String devId = null;
                String cardLine = null, cardNo = null, cardPs = null, regResultStr = null;
                Matcher cardMatcher = null;
                StringBuilder devSb = new StringBuilder();
                // device ids and card lines are read pairwise, one line from each file
                while (true) {
                    devId = devReader.readLine();
                    cardLine = cardReader.readLine();
                    logSb.append("read ").append(devId).append(",").append(cardLine).append("\n");
                    // Stops when either file runs out, so unmatched lines in the longer file are
                    // never processed.
                    if ((devId == null) || (cardLine == null)) {
                        logSb.append("read over...");
                        logSb = logSb.append("\n");
                        Thread.sleep(1L);
                        break;
                    }
                    devId = devId.trim();
                    Matcher macMatcher = macPattern.matcher(devId);
                    boolean isMacStr = macMatcher.find();
                    if (isMacStr) {
                        // turn a plain 12-digit hex id into the colon separated mac form
                        devSb.setLength(0);
                        devSb.append(devId);
                        // Inserts at 2, 5, 8, 11 and 14, counting earlier colons, so
                        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
                        for (int j = 0; j < 5; j++) {
                            devSb.insert(2 * (j + 1) + j, ":");
                        }
                        devId = devSb.toString();
                    }
                    cardMatcher = cardPattern.matcher(cardLine);
                    if (!cardMatcher.find()) {
                        // A card line that does not match records both the device and the card as
                        // failed, and no request is sent.
                        devErrorIdSb.append(devId).append("\n");
                        cardErrorNoSb.append(cardLine).append(" fmt err...").append("\n");
                        continue;
                    }
                    cardNo = cardMatcher.group(1);
                    cardPs = cardMatcher.group(2);
                    regResultStr = client.regDev(context, devId);
                    // recharge when registration succeeded or the device has expired
                    if (TextUtils.isEmpty(regResultStr) || -3 == UsrInfo.Ins().getState()) {
                        regResultStr = client.payDev(context, cardNo, cardPs);
                    }
                    Log.d(TAG, "MakeBatchRechargeTask devId=" + devId + " cardNo=" + cardNo + " cardPs=***");
                    // Any non-empty result from regDev or payDev counts as a failure for this
                    // pair.
                    if (!TextUtils.isEmpty(regResultStr)) {
                        Log.e(TAG, "MakeBatchRechargeTask err " + regResultStr);
                        devErrorIdSb.append(devId).append("\n");
                        cardErrorNoSb.append(cardLine).append("\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output files and the message are written only while handler and context are
                // set, which holds until release at the end of finally.
                if (handler != null) {
                    if (context != null) {
                        String devFileName = "DevIds.txt";
                        String cardFileName = "Cards.txt";
                        String msgFileName = "msg.txt";
                        Utils.saveDataToSD(context, devFileName, devErrorIdSb.toString());
                        Utils.saveDataToSD(context, cardFileName, cardErrorNoSb.toString());
                        Utils.saveDataToSD(context, msgFileName, logSb.toString());
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.batch_recharge_result), logSb.toString());
                        Utils.sendMsg(handler, bundle, msgWhat);
                    }
                }
                if (devReader != null) {
                    try {
                        devReader.close();
                    } catch (Exception e) {
                    }
                }
                if (cardReader != null) {
                    try {
                        cardReader.close();
                    } catch (Exception e) {
                    }
                }
                release();
            }
        }
    }

    /**
     * Cancels with interrupt and drops the future; the task's finally still writes its partial
     * results.
     */
    public void stopMakeBatchRechargeTask() {
        if (makeBatchRechargeTask != null) {
            makeBatchRechargeTask.cancel(true);
            makeBatchRechargeTask = null;
        }
    }

    public int getActListenerNum() {
        return actListenerNum;
    }

    /**
     * Returns the live list; changes made through it do not update actListenerNum, which the
     * notify loops rely on.
     */
    public List<OnActListener> getActListeners() {
        return actListeners;
    }
}
