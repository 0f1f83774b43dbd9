/*
 * Stores settings in one private shared-preferences file and each object in its own serialized
 * file under the app's files folder, all through one lazily made instance. init sets both prefs
 * and app and release clears both; every method tests prefs first, which also keeps objFile from
 * reaching a null app.
 */
package com.rendara.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rendara.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's persistent key/value store: plain values in shared preferences, objects as files of
 * their own. Before init and after release, reads give their defaults and writes are dropped.
 */
public class AppAdapter {
    private static final String TAG = "AppAdapter";
    private static AppAdapter ins;
    private Application app;
    private SharedPreferences prefs;

    /**
     * release clears the fields but keeps this instance, so a later init on it works again.
     */
    public static synchronized AppAdapter Ins() {
        if (ins == null) {
            ins = new AppAdapter();
        }
        return ins;
    }

    public void init(Application application) {
        app = application;
        prefs = application.getSharedPreferences("app_adapter", Context.MODE_PRIVATE);
    }

    public void release() {
        prefs = null;
        app = null;
    }

    public String getStr(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    public void saveStr(String key, String value) {
        // apply writes to disk in the background, while a read right after already sees the new
        // value.
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public boolean getBool(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public void saveBool(String key, boolean value) {
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Clears the key in both stores, since a key may have been saved as a value or as an object;
     * deleting a missing file does nothing.
     */
    public void remove(String key) {
        if (prefs == null) return;
        prefs.edit().remove(key).apply();
        objFile(key).delete();
    }

    public Object getObj(String key) {
        File file = prefs == null ? null : objFile(key);
        if (file == null || !file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            MLog.e(TAG, "getObj " + key + ": " + e.getMessage());
            return null;
        }
    }

    public void saveObj(String key, Serializable obj) {
        if (prefs == null) return;
        // FileOutputStream replaces any earlier file of the key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objFile(key)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            MLog.e(TAG, "saveObj " + key + ": " + e.getMessage());
        }
    }

    /** the image urls that the heartbeat sent last, in order */
    public List<String> getSysImgUrls(Context context) {
        String urls = getStr(context.getString(R.string.cache_img_urls));
        // Splits on newlines, e.g. "a\nb" gives [a, b]; null or "" gives an empty list, and the
        // copy into ArrayList makes the result changeable.
        return TextUtils.isEmpty(urls) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(urls.split("\n")));
    }

    public void cacheSysImgUrls(Context context, List<String> urls) {
        saveStr(context.getString(R.string.cache_img_urls), TextUtils.join("\n", urls));
    }

    private File objFile(String key) {
        // Key "user" maps to files/obj_user.
        return new File(app.getFilesDir(), "obj_" + key);
    }
}
