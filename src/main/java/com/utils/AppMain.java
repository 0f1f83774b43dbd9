package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import com.selvarel.datas.Kind;

import java.util.ArrayList;

import app.data.Channel;

/**
 * The application: keeps the context and resources for the classes that have no other, and the
 * channel tables that the channel list parser fills and the TV screen reads.
 */
public class AppMain extends Application {
    private static Context appCtx;
    private static Resources appRes;

    /** channels of each kind, by kind name */
    public static ArrayMap<String, ArrayList<Channel>> kindVals;
    /** the kinds in list order */
    public static ArrayList<Kind> kindKeys;
    public static int kindIndex;
    public static int selKindIndex;
    public static int curChalIndex;
    public static int preChalIndex;
    public static int chalNum;
    public static int kindNum;
    /** the channel that plays */
    public static Channel curChal;

    @Override
    public void onCreate() {
        super.onCreate();
        appCtx = getApplicationContext();
        appRes = getResources();
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static Resources getAppRes() {
        return appRes;
    }
}
