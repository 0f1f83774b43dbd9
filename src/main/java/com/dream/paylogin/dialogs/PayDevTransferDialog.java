/*
 * Shows a transfer key fetched from the server with a 30-minute countdown of its validity, and
 * closes once the server reports that the key no longer exists. onCreate starts key generation on
 * an I/O thread, and a successful reply shows the key, stores it in codeRef and starts both the
 * countdown and a 10-second existence poll. When the countdown reaches its end, codeRef is cleared
 * and a new key is generated, which starts the cycle over. codeRef is written on the main thread
 * and read by the poll on a background thread. onStop disposes all three streams, so dismissing
 * the dialog stops every timer and request.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dream.paylogin.R;
import com.dream.paylogin.utils.MsgUtils;
import com.google.gson.JsonObject;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.OKHttpUtils;


import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;



import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PayDevTransferDialog extends AbsPayDialog {
    private static final String TAG = "PayDevTransferDialog";

    /**
     * Key lifetime in seconds: 30 × 60 = 1800, shown as 30:00 when the countdown starts.
     */
    private final int MAX_SEC = 30 * 60;

    private TextView textV;
    private TextView countdownV;

    /**
     * The key being shown, or empty once it has expired; the poll reads it off the main thread,
     * hence the atomic reference.
     */
    private AtomicReference<String> codeRef = new AtomicReference<>();

    private Disposable countdownDisposable;
    private Disposable generateKeyDisposable;
    private Disposable checkKeyExistsDisposable;

    public PayDevTransferDialog(Context context) {
        super(context);
    }

    public PayDevTransferDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayDevTransferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stops any pending generation and the poll first, so only one of each runs; the countdown is
     * restarted by startCountdown once a key arrives.
     */
    private void startGenerateKey() {
        stopGenerateKey();
        stopCheckKeyExists();
        generateKeyDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Log.d(TAG, "generateKey subscribe " + Thread.currentThread());
                TransferFData fData = new TransferFData();
                // The request carries the stored SER_TOKEN and the text from CYUtil.inQRText,
                // signed with the app ID.
                fData.createParams(UsrInfo.Ins().getInfo("SER_TOKEN"), CYUtil.inQRText(getContext()));
                fData.createSign(UsrInfo.Ins().getAppID(), 1);
                String jsonStr = fData.makeGenerateJson();
                // up to 3 retries while the response is empty
                int maxRetry = 3;
                String rValStr = null;
                do {
                    // Sent once and repeated while the reply is empty, so at most four requests
                    // are made.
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

                // A key is accepted only with code 200, msg OK in any case, a data object and a
                // non-empty key; every other reply ends in the error consumer, which only logs, so
                // the old text stays and no countdown or poll runs.
                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJson) {
                    String key = JsonHelper.getAsString(dataJson, "key");
                    if (TextUtils.isEmpty(key)) {
                        emitter.onError(null);
                        return;
                    }
                    emitter.onNext(key);
                } else {
                    emitter.onError(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String key) {
                        Log.d(TAG, "accept " + key);
                        // The key is shown and stored before the timers start, so the immediate
                        // first poll already sees it.
                        textV.setText(key);
                        codeRef.set(key);
                        startCountdown();
                        startCheckKeyExists();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "accept " + throwable);
                    }
                });
    }

    private void startCountdown() {
        stopCountdown();
        // countdown of the key's remaining validity, a new key is generated when it runs out
        countdownDisposable = Flowable.intervalRange(1, MAX_SEC + 1, 0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long val) {
                        Log.d(TAG, "startCountdown accept " + val);
                        // intervalRange emits 1 to 1801, one per second from now; remain is 1801
                        // minus val, giving 1800 (30:00) for val 1 and 1 (00:01) for val 1800, and
                        // the modulo by 3600 leaves every value in that range unchanged.
                        long remain = (MAX_SEC - val + 1) % (MAX_SEC * 2);
                        // For example, remain 1799 gives 29 minutes and 59 seconds, shown as
                        // 29:59.
                        long min = remain / 60, sec = remain % 60;
                        countdownV.setText(getContext().getString(R.string.pay_dev_transfer_djs_fmt, String.format("%02d:%02d", min, sec)));
                        // At val 1800 the key is cleared so the poll returns -1 instead of
                        // querying it, the countdown disposes itself, and a new key is requested.
                        if (val == MAX_SEC) {
                            codeRef.set("");
                            stopCountdown();
                            startGenerateKey();
                        }
                    }
                }).subscribe();
    }

    /**
     * Polls immediately and then every 10 seconds whether the shown key still exists on the
     * server; the map runs on the interval's computation thread and the result is handled on the
     * main thread.
     */
    private void startCheckKeyExists() {
        stopCheckKeyExists();
        checkKeyExistsDisposable = Observable.interval(0, 10, TimeUnit.SECONDS)
                .onTerminateDetach()
                .map(new Function<Long, Integer>() {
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
                            // Sent once and repeated while the reply is empty, at most four
                            // requests per poll.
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

                        // exist true maps to 0 and false to 1; a failed or unparsable reply gives
                        // -1, which the consumer ignores just like 0.
                        if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJson) {
                            boolean exist = JsonHelper.getAsBoolean(dataJson, "exist");
                            return exist ? 0 : 1;
                        } else {
                            return -1;
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer state) {
                        // Only a key that the server reports as gone closes the dialog; dismissing
                        // it runs onStop, which stops this poll.
                        if (1 == state) {
                            MsgUtils.showToastNormalCenter(getContext(), getContext().getString(R.string.pay_dev_transfer_code_tips));
                            dismiss();
                        }
                    }
                })
                .subscribe();
    }

    private void stopGenerateKey() {
        Log.d(TAG, "stopGenerateKey");
        if (null != generateKeyDisposable) {
            generateKeyDisposable.dispose();
            generateKeyDisposable = null;
        }
    }

    private void stopCountdown() {
        Log.d(TAG, "stopCountdown");
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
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
        countdownV = findViewById(R.id.pay_dev_transfer_djs_v);

        attachOnClickListener(findViewById(R.id.pay_dev_transfer_exit_v));

        startGenerateKey();
    }

    @Override
    protected void onStop() {
        // The base onStop runs first and clears the listeners; then the poll, countdown and
        // generation are disposed so none of them touches the dialog after it stops.
        super.onStop();

        stopCheckKeyExists();

        stopCountdown();

        stopGenerateKey();
    }

    /**
     * Only the exit view is attached, so any click closes the dialog.
     */
    @Override
    public void onClick(Activity activity, View view) {
        dismiss();
    }

    /**
     * Creates the dialog with DialogTheme, shows it and then sets its window to 800 × 550 dp,
     * converted to pixels for the screen density.
     */
    public static PayDevTransferDialog show(Activity activity) {
        PayDevTransferDialog dialog = new PayDevTransferDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(SizeUtils.dp2px(800.0F), SizeUtils.dp2px(550.0F));
        return dialog;
    }

    /**
     * Regenerates the key on a token callback unless the host has been released or UsrInfo reports
     * the token expired; release drops the dialog reference.
     */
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
