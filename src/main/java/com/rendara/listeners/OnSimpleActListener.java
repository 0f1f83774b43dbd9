/*
 * Gives every OnActListener method an empty body, so a caller passes a subclass overriding only
 * the reports it handles, and the rest return without effect.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/** An OnActListener that ignores every report; subclasses take the ones they need. */
public class OnSimpleActListener implements OnActListener {
    @Override
    public void onFeedBackLogNotify(String msg) {
    }

    @Override
    public void onPay(boolean ok, String tips) {
    }

    @Override
    public void onUpdate(File apkFile, String tips) {
    }

    /**
     * Failure reports are dropped as well unless a subclass overrides this method.
     */
    @Override
    public void onFailed() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onInfo(String title, String msg) {
    }

    @Override
    public void onImg(List<String> urls) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onPubIpAddOver() {
    }

    @Override
    public void onGetDataOver() {
    }
}
