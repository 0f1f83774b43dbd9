package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import com.galroro.BuildConfig;
import com.selvarel.ExActCls;
import com.selvarel.datas.Kind;

import java.util.ArrayList;

import app.data.Channel;
import timber.log.Timber;

/**
 * The application: keeps the context and resources for the classes that have no other, and the
 * channel tables that the channel list parser fills and the TV screen reads. It sets up the
 * client (ExActCls) with the service host of the setting "app.host".
 */
public class AppMain extends Application {
    private static Context appCtx;
    private static Resources appRes;

    /** channels of each kind, by kind name; none before the channel list comes */
    public static ArrayMap<String, ArrayList<Channel>> kindVals = new ArrayMap<>();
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
        com.blankj.utilcode.util.Utils.init(this);
        Timber.plant(new Timber.DebugTree());
        ExActCls.Ins().init(this, System.getProperty("app.host", BuildConfig.HOST), BuildConfig.APPLICATION_ID,
                "APP_KEY_PLACEHOLDER", "TRANSFER_KEY_PLACEHOLDER", "usr_conf", "VOD_KEY_PLACEHOLDER", "",
                BuildConfig.PROVIDER, BuildConfig.TEXT_IMG_TAG, true, 0);
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static Resources getAppRes() {
        return appRes;
    }
}
