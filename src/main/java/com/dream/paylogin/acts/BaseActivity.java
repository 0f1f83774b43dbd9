/*
 * Sends onStop and onDestroy through guarded hooks, so a subclass's execExStop runs once per stop
 * and its execExDestroy runs once per lifetime. It also scales resources to a 720-unit design
 * height.
 */
package com.dream.paylogin.acts;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AdaptScreenUtils;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * execStoped is cleared on every onStart, so each stop after a start runs its hook again;
     * execDestroyed is never cleared.
     */
    protected boolean execStoped, execDestroyed;

    protected void execDestroy() {
        if (execDestroyed) {
            return;
        }

        execDestroyed = true;
        execExDestroy();
    }

    protected void execExDestroy() {

    }

    protected void execStop() {
        if (execStoped) {
            return;
        }

        execStoped = true;

        execExStop();
    }

    protected void execExStop() {

    }

    @Override
    public Resources getResources() {
        // AdaptScreenUtils rescales the display metrics so that the screen height equals 720
        // design units; every dimension read through this activity, including dialog sizes in
        // subclasses, is scaled this way.
        return AdaptScreenUtils.adaptHeight(super.getResources(), 720);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        execDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        execStoped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        execStop();
    }

}
