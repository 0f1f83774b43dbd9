package com.rendara.utils;

import android.app.Application;
import android.util.Log;

import com.rendara.client.LinkClient;

/**
 * Log lines of the app; the *WithLog forms also append to the file log (dream_log.txt) that
 * LinkClient.wLog writes and the log upload sends.
 */
public class MLog {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dWithLog(String tag, String msg) {
        d(tag, msg);
        LinkClient.wLog(app, tag + ": " + msg);
    }

    public static void eWithLog(String tag, String msg) {
        e(tag, msg);
        LinkClient.wLog(app, tag + ": " + msg);
    }
}
