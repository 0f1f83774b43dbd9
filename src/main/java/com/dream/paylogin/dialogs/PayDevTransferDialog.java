package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.a_2;
import com.dream.paylogin.R;
import com.dream.paylogin.utils.MsgUtils;
import com.google.gson.JsonObject;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.OKHttpUtils;

import j5.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import k5.f_2;

import l5.c_2;

import n5.d_2;
import n5.e_2;

public class PayDevTransferDialog extends AbsPayDialog {
    private static final String TAG = "PayDevTransferDialog";

    private final int MAX_SEC = 30 * 60;

    private TextView textV;
    private TextView djsV;

    private AtomicReference<String> codeRef = new AtomicReference<>();

    private c_2 djsDisposable;
    private c_2 generateKeyDisposable;
    private c_2 checkKeyExistsDisposable;

    public PayDevTransferDialog(Context context) {
        super(context);
    }

    public PayDevTransferDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayDevTransferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void startGenerateKey() {
        stopGenerateKey();
        stopCheckKeyExists();
        generateKeyDisposable = k5.d_2.d(new f_2<String>() {
            @Override
            public void subscribe(k5.e_2<String> emitter) {
                Log.d(TAG, "generateKey subscribe " + Thread.currentThread());
                TransferFData fData = new TransferFData();
                fData.createParams(UsrInfo.Ins().getInfo("SER_TOKEN"), CYUtil.inQRText(getContext()));
                fData.createSign(UsrInfo.Ins().getAppID(), 1);
                String jsonStr = fData.makeGenerateJson();
                // up to 3 retries while the response is empty
                int maxRetry = 3;
                String rValStr = null;
                do {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://server.example:28087/api/20086/v1/map/generate_key", jsonStr);
                } while (TextUtils.isEmpty(rValStr) && maxRetry-- > 0);

                Log.d(TAG, "startGenerateKey rValStr=" + rValStr);

                JsonObject rootJson = JsonHelper.getAsObject(rValStr);
                int code = 0;
                String msg = null;
                JsonObject dataJson = null;
                if (null != rootJson) {
                    code = JsonHelper.getAsInt(rootJson, "code");
                    msg = JsonHelper.getAsString(rootJson, "msg");
                    dataJson = JsonHelper.getAsObject(rootJson, "data");
                }

                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJson) {
                    String key = JsonHelper.getAsString(dataJson, "key");
                    if (TextUtils.isEmpty(key)) {
                        emitter.b(null);
                        return;
                    }
                    emitter.c(key);
                } else {
                    emitter.b(null);
                }
            }
        })
                .C(z5.a_2.b())
                .t(b_2.e())
                .z(new d_2<String>() {
                    @Override
                    public void accept(String key) {
                        Log.d(TAG, "accept " + key);
                        textV.setText(key);
                        codeRef.set(key);
                        startDjs();
                        startCheckKeyExists();
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "accept " + throwable);
                    }
                });
    }

    private void startDjs() {
        stopDjs();
        // countdown of the key's remaining validity, a new key is generated when it runs out
        djsDisposable = k5.b_2.i(1, MAX_SEC + 1, 0, 1, TimeUnit.SECONDS)
                .m()
                .s(z5.a_2.a())
                .k(b_2.e())
                .g(new d_2<Long>() {
                    @Override
                    public void accept(Long val) {
                        Log.d(TAG, "startDjs accept " + val);
                        long remain = (MAX_SEC - val + 1) % (MAX_SEC * 2);
                        long min = remain / 60, sec = remain % 60;
                        djsV.setText(getContext().getString(R.string.pay_dev_transfer_djs_fmt, String.format("%02d:%02d", min, sec)));
                        if (val == MAX_SEC) {
                            codeRef.set("");
                            stopDjs();
                            startGenerateKey();
                        }
                    }
                }).o();
    }

    private void startCheckKeyExists() {
        stopCheckKeyExists();
        checkKeyExistsDisposable = k5.d_2.p(0, 10, TimeUnit.SECONDS)
                .v()
                .s(new e_2<Long, Integer>() {
                    // 1 when the key no longer exists, 0 while it exists, -1 when unknown
                    @Override
                    public Integer apply(Long val) {
                        String key = codeRef.get();
                        if (TextUtils.isEmpty(key)) {
                            return -1;
                        }

                        TransferFData fData = new TransferFData();
                        fData.createParams(key);
                        fData.createSign(UsrInfo.Ins().getAppID(), 1);
                        String jsonStr = fData.makeOthJson();

                        int maxRetry = 3;
                        String rValStr = null;
                        do {
                            rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://server.example:28087/api/20086/v1/map/exist_key", jsonStr);
                        } while (TextUtils.isEmpty(rValStr) && maxRetry-- > 0);

                        Log.d(TAG, "startCheckExists json=" + jsonStr + "\nrValStr=" + rValStr);

                        JsonObject rootJson = JsonHelper.getAsObject(rValStr);
                        int code = 0;
                        String msg = null;
                        JsonObject dataJson = null;
                        if (null != rootJson) {
                            code = JsonHelper.getAsInt(rootJson, "code");
                            msg = JsonHelper.getAsString(rootJson, "msg");
                            dataJson = JsonHelper.getAsObject(rootJson, "data");
                        }

                        if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJson) {
                            boolean exist = JsonHelper.getAsBoolean(dataJson, "exist");
                            return exist ? 0 : 1;
                        } else {
                            return -1;
                        }
                    }
                })
                .C(z5.a_2.a())
                .t(b_2.e())
                .i(new d_2<Integer>() {
                    @Override
                    public void accept(Integer state) {
                        if (1 == state) {
                            MsgUtils.showToastNormalCenter(getContext(), getContext().getString(R.string.pay_dev_transfer_code_tips));
                            dismiss();
                        }
                    }
                })
                .x();
    }

    private void stopGenerateKey() {
        Log.d(TAG, "stopGenerateKey");
        if (null != generateKeyDisposable) {
            generateKeyDisposable.dispose();
            generateKeyDisposable = null;
        }
    }

    private void stopDjs() {
        Log.d(TAG, "stopDjs");
        if (null != djsDisposable) {
            djsDisposable.dispose();
        }
    }

    private void stopCheckKeyExists() {
        Log.d(TAG, "stopCheckKeyExists");
        if (null != checkKeyExistsDisposable) {
            checkKeyExistsDisposable.dispose();
            checkKeyExistsDisposable = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dev_transfer_layout);

        textV = findViewById(R.id.pay_dev_transfer_text_v);
        djsV = findViewById(R.id.pay_dev_transfer_djs_v);

        attachOnClickListener(findViewById(R.id.pay_dev_transfer_exit_v));

        startGenerateKey();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopCheckKeyExists();

        stopDjs();

        stopGenerateKey();
    }

    @Override
    public void onClick(Activity activity, View view) {
        dismiss();
    }

    public static PayDevTransferDialog show(Activity activity) {
        PayDevTransferDialog dialog = new PayDevTransferDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(a_2.k(800.0F), a_2.k(550.0F));
        return dialog;
    }

    private static class MOnActListener extends OnSimpleActListener {
        private PayDevTransferDialog hostCls;

        public MOnActListener(PayDevTransferDialog hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onToken() {
            if (null == hostCls || UsrInfo.Ins().tokenExpired()) {
                return;
            }
            hostCls.startGenerateKey();
        }

        public void release() {
            hostCls = null;
        }
    }
}
