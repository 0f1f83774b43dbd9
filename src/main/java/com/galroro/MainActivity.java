package com.galroro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.utils.MsgUtils;
import com.rendara.data.UsrInfo;
import com.selvarel.ExActCls;

/** The live-TV screen; as a PayLoginActPage it hosts the account dialogs. */
public class MainActivity extends PayLoginActPage {
    private static final int REQUEST_CODE_QR_CODE = Integer.MAX_VALUE;
    private final Handler mhandle = new Handler(Looper.getMainLooper());
    private MainActListener actListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    @Override
    protected void createActer() {
        actCls = ExActCls.Ins();
        actListener = new MainActListener(this);
        actCls.addActListener(actListener);
        ExActCls.Ins().initApp(getApplicationContext(), mhandle);
        actCls.startInitTask();
    }

    @Override
    protected void execExDestroy() {
        if (actCls != null) {
            actCls.delActListener(actListener);
        }
        actListener.release();
        super.execExDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the QR page stored an account handed over: sign in with it
        if (requestCode == REQUEST_CODE_QR_CODE && resultCode == RESULT_OK && actCls != null) {
            actCls.startInitTask(true, true);
        }
    }

    @Override
    protected void onPayMessage(Class cls, String msg) {
        showToast(msg);
    }

    /** a device without an account is told to register; other failures go to the dispatcher */
    private void showLoginFailure() {
        if (UsrInfo.Ins().isInfoErr()) {
            showPayRegTipsDialog();
        } else {
            showActDialog();
        }
    }

    public void showToast(String msg) {
        MsgUtils.showToastNormalCenter(this, msg);
    }

    public Handler getMhandle() {
        return mhandle;
    }

    /**
     * the account reports, and what the screen does on them: load the channels and look for an
     * update, or tell why not
     */
    private static class MainActListener extends AbsActListener {
        private MainActivity activity;

        MainActListener(MainActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            if (activity != null) {
                ExActCls.Ins().scanChalList(activity.getApplicationContext());
                activity.scanConfig(ExActCls.Ins());
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
            MainActivity host = activity;
            if (host != null) {
                host.runOnUiThread(host::showLoginFailure);
            }
        }

        @Override
        public void release() {
            super.release();
            activity = null;
        }
    }
}
