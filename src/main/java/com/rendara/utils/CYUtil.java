package com.rendara.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.rendara.data.UsrInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * Request signatures, and the account file: the account's keys as JSON in the file named by the
 * configuration name, in the app's folder. The transfer text is the same JSON with the base keys
 * only.
 */
public class CYUtil {
    /** the password an automatically registered device starts with */
    private static final String AUTO_REG_PASSWORD = "PASSWORD_PLACEHOLDER";

    /** [0] signature of the method call, [1] its time in seconds */
    public static String[] genSign(String method) {
        UsrInfo usrInfo = UsrInfo.Ins();
        return sign(usrInfo.getAppID(), usrInfo.getAppKEY(), method);
    }

    /** genSign for the VOD service, signed with the VOD key */
    public static String[] genVodSign(String method) {
        UsrInfo usrInfo = UsrInfo.Ins();
        return sign(usrInfo.getAppID(), usrInfo.getVodKey(), method);
    }

    /** the API key header of the account's data requests */
    public static void genXak(UsrInfo usrInfo) {
        usrInfo.setXak(md5(usrInfo.getInfo(UsrInfo.KEY_SER_ID) + usrInfo.getInfo(UsrInfo.KEY_SER_TOKEN) + usrInfo.getAppKEY()));
    }

    /** registration keys of this device for automatic registration: its Wi-Fi MAC */
    public static void putAutoRegInfo(Context context, Map<String, String> map) {
        map.put(UsrInfo.KEY_REG_ID, NetType.WIFI.getMac(context).replaceAll(":", ""));
        map.put(UsrInfo.KEY_REG_PS, AUTO_REG_PASSWORD);
    }

    /** the device serial, and the registration SN from it where there is none */
    public static void putSerial(Context context, Map<String, String> map) {
        String serial = map.get(UsrInfo.KEY_REG_SERIAL);
        if (TextUtils.isEmpty(serial)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(serial)) {
            serial = UUID.randomUUID().toString().replace("-", "");
        }
        map.put(UsrInfo.KEY_REG_SERIAL, serial);
        if (TextUtils.isEmpty(map.get(UsrInfo.KEY_REG_SN))) {
            map.put(UsrInfo.KEY_REG_SN, serial);
        }
    }

    /** the saved account's base keys into the map */
    public static void loadSavedInfo(Context context, Map<String, String> map) {
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.copyBaseInfo(usrInfo.parseIn(readConfFile(context, usrInfo.getConfName())), map);
    }

    /** the account file's text, "" when there is none */
    public static String readConfFile(Context context, String confName) {
        String text = Utils.getFileContentForPath(new File(Utils.getRootPath(context), String.valueOf(confName)));
        return text == null ? "" : text;
    }

    /** writes the account's keys to the account file */
    public static void writeConfFile(Context context) {
        UsrInfo usrInfo = UsrInfo.Ins();
        Map<String, String> map = new ArrayMap<>();
        for (String key : usrInfo.parseIn("{}").keySet()) {
            map.put(key, usrInfo.getInfo(key));
        }
        Utils.saveDataToSD(context, String.valueOf(usrInfo.getConfName()), new Gson().toJson(map));
    }

    public static boolean isSupportAutoReg(Context context) {
        return MacGenType.verifyMac(NetType.WIFI.getMac(context));
    }

    /** the account to hand to another device */
    public static String inQRText(Context context) {
        Map<String, String> map = new ArrayMap<>();
        UsrInfo.Ins().copyBaseInfo(map);
        return new Gson().toJson(map);
    }

    /** takes the account handed over by another device and saves it */
    public static void outQRText(Context context, String text) {
        UsrInfo usrInfo = UsrInfo.Ins();
        Map<String, String> map = new ArrayMap<>();
        usrInfo.copyBaseInfo(usrInfo.parseIn(text), map);
        usrInfo.delInfos();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            usrInfo.putInfo(entry.getKey(), entry.getValue());
        }
        writeConfFile(context);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] sign(String appId, String key, String method) {
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        return new String[]{md5(appId + method + time + key), time};
    }
}
