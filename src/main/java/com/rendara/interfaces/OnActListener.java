package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/** What the client reports of its jobs: login, notices, recharge, update and log upload. */
public interface OnActListener {
    void onFeedBackLogNotify(String msg);

    void onPay(boolean ok, String tips);

    void onUpdate(File apkFile, String tips);

    void onFailed();

    void onSuccess();

    void onInfo(String title, String msg);

    void onImg(List<String> urls);

    void onToken();

    void onPubIpAddOver();

    void onGetDataOver();
}
