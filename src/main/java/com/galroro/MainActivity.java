package com.galroro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rendara.listeners.OnSimpleActListener;
import com.selvarel.ExActCls;

/** The live-TV screen. */
public class MainActivity extends Activity {
    private final Handler mhandle = new Handler(Looper.getMainLooper());
    private final OnSimpleActListener actListener = new OnSimpleActListener() {
        @Override
        public void onSuccess() {
            ExActCls.Ins().scanChalList(getApplicationContext());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ExActCls.Ins().addActListener(actListener);
        ExActCls.Ins().initApp(getApplicationContext(), mhandle);
        ExActCls.Ins().startInitTask();
    }

    @Override
    protected void onDestroy() {
        ExActCls.Ins().delActListener(actListener);
        super.onDestroy();
    }

    public Handler getMhandle() {
        return mhandle;
    }
}
