package com.rendara.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.login.IpLocation;

/** Device, file, message and text helpers of the client. */
public class Utils {
    private static final String TAG = "Utils";

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** the app's own folder for logs, downloads and saved data */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** the time in UTC+8 as yyyyMMddHHmmss: usable in a file name */
    public static String genGMT8_FullTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /** the installed versionCode of a package, 0 when it is not installed */
    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getSelfVerCode(Context context) {
        return getVerCode(context, context.getPackageName());
    }

    public static PackageInfo getDiskApkPackageInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    public static String genNonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** true when the text is no JSON object or array, e.g. an HTML error page */
    public static boolean jsonIsErr(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            return !json.isJsonObject() && !json.isJsonArray();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Asks the public-IP service (address from the setting "pub.ip.url") and gives its ip,
     * location text and country code; null when it does not answer.
     */
    public static String[] getPubIPInfo() {
        String body = OKHttpUtils.getIns().getUrlStr(System.getProperty("pub.ip.url", "http://ip-location.example/json"));
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        IpLocation location = new IpLocation();
        location.parse(body);
        return new String[]{location.getIp(), location.getDisplayLocation(), location.getCountryCode()};
    }

    public static void saveDataToSD(Context context, String name, String data) {
        try (FileOutputStream out = new FileOutputStream(new File(getRootPath(context), name))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            MLog.e(TAG, "saveDataToSD " + name + ": " + e.getMessage());
        }
    }

    public static String getStringFromSD(Context context, String name) {
        return getFileContentForPath(new File(getRootPath(context), name));
    }

    /** the file's text, null when it can't be read */
    public static String getFileContentForPath(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delayMs) {
        if (handler != null) handler.sendEmptyMessageDelayed(what, delayMs);
    }

    public static void sendMsg(Handler handler, Bundle bundle, int what) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) handler.obtainMessage(what, obj).sendToTarget();
    }
}
