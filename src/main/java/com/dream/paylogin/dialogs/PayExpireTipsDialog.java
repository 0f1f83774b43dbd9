/*
 * A dialog that shows expiry tips and account details, and routes its buttons to other dialogs on
 * the hosting PayLoginActPage. A local broadcast (ACTION_INFO_PS_VERIFY_OK) or an onToken callback
 * from the LinkClient starts key generation, but only while the token is not expired. A generated
 * key is shown in keyEditV, stored in codeRef, and then drawn as a QR bitmap into qrCodeV, so key
 * generation must finish before the QR task starts. onStop undoes all of this: it removes the
 * listener, disposes both background tasks and unregisters the receiver.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.google.gson.JsonObject;
import com.rendara.client.LinkClient;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.OKHttpUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

import qrcode.QrCodeUtil;

public class PayExpireTipsDialog extends AbsPayDialog {
    private static final String TAG = "PayExpireTipsDialog";

    /**
     * The receiver is registered not exported on Android 13 and later, so only the app itself or
     * the system can deliver this action there.
     */
    public static final String ACTION_INFO_PS_VERIFY_OK = "action.info.ps.verify.ok";

    private ImageButton qrCodeV;
    private TextView idTitleV, idEditV;
    private TextView psTitleV, psEditV;
    private TextView keyTitleV, keyEditV;
    private Button loginV, logOutV, exitV;

    private MOnSimpleActListener mOnSimpleActListener;
    private LinkClient actCls;
    /**
     * True makes the dialog non-cancelable and gives it the app-label title instead of the
     * user-expiry title.
     */
    private boolean isExpireErr;
    private MReceiver mReceiver;
    private boolean infoPsOK;

    private Disposable generateKeyDisposable;
    /**
     * Subscription of the QR bitmap task, separate from the key-generation subscription.
     */
    private Disposable disposable;
    /**
     * The key from the last successful generation. It is written on the main thread and read by
     * the QR task on an IO thread, and the AtomicReference makes the write visible there.
     */
    private AtomicReference<String> codeRef = new AtomicReference<>();

    public PayExpireTipsDialog(Context context) {
        super(context);
    }

    public PayExpireTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayExpireTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The setters run before show() because onCreate runs during the first show() and reads actCls
     * and isExpireErr.
     */
    public static PayExpireTipsDialog show(Activity ctx, LinkClient actCls, boolean isExpireErr) {
        Resources res = ctx.getResources();
        PayExpireTipsDialog dialog = new PayExpireTipsDialog(ctx, R.style.DialogTheme);
        dialog.setCancelable(!isExpireErr);
        dialog.setActCls(actCls);
        dialog.setExpireErr(isExpireErr);
        dialog.show();
        dialog.getWindow().setLayout(res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_w),
                res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_h));
        return dialog;
    }

    public void setActCls(LinkClient actCls) {
        this.actCls = actCls;
    }

    public void setExpireErr(boolean expireErr) {
        isExpireErr = expireErr;
    }

    private void startGenerateKey() {
        stopGenerateKey();
        generateKeyDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                Log.d(TAG, "generateKey subscribe " + Thread.currentThread());
                int retryCnt = 3;
                TransferFData fData = new TransferFData();
                // The request combines the server token stored under "SER_TOKEN" with the text
                // returned by CYUtil.inQRText, signed with the app ID and 1.
                String serToken = UsrInfo.Ins().getInfo("SER_TOKEN"),
                        qrText = CYUtil.inQRText(getContext());
                fData.createParams(serToken, qrText);
                fData.createSign(UsrInfo.Ins().getAppID(), 1);
                String json = fData.makeGenerateJson();
                String rValStr;
                // first attempt plus up to three retries while the response is empty
                do {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://api.service.example:28087/api/20086/v1/map/generate_key", json);
                    if (!TextUtils.isEmpty(rValStr)) {
                        break;
                    }
                } while (retryCnt-- > 0);
                Log.d(TAG, "startGenerateKey json=" + json +
                        "\nrValStr=" + rValStr);
                int rCode = 0;
                String msg = null;
                JsonObject obj = JsonHelper.getAsObject(rValStr);
                JsonObject data = null;
                if (obj != null) {
                    rCode = JsonHelper.getAsInt(obj, "code");
                    msg = JsonHelper.getAsString(obj, "msg");
                    data = JsonHelper.getAsObject(obj, "data");
                }
                // Same success rule as the verify request (code 200, msg "OK", a data object). A
                // failure goes to onError, whose consumer only logs, so the key field and QR image
                // keep their earlier content.
                if (200 != rCode ||
                        TextUtils.isEmpty(msg) ||
                        !msg.equalsIgnoreCase("OK") ||
                        data == null) {
                    emitter.onError(null);
                    return;
                }
                String value = JsonHelper.getAsString(data, "key");
                if (TextUtils.isEmpty(value)) {
                    emitter.onError(null);
                    return;
                } else {
                    emitter.onNext(value);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        Log.d(TAG, "accept " + s);
                        // The key is set in codeRef before startGenQrCodeTask because that task
                        // reads codeRef rather than taking the key as an argument.
                        keyEditV.setText(s);

                        codeRef.set(s);
                        startGenQrCodeTask();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "accept " + throwable);
                    }
                });
    }

    private void stopGenerateKey() {
        Log.d(TAG, "stopGenerateKey");
        if (generateKeyDisposable != null) {
            generateKeyDisposable.dispose();
            generateKeyDisposable = null;
        }
    }

    @Override
    public void onClick(Activity activity, View view) {
        // The cast requires the host activity to be a PayLoginActPage; any other activity fails
        // here with ClassCastException.
        PayLoginActPage payLoginActPage = (PayLoginActPage) activity;
        int vId = view.getId();
        if (vId == R.id.pay_expire_tips_ok_v) {
            payLoginActPage.showPayInputCardDialog();
        } else if (vId == R.id.pay_expire_tips_log_out_v) {
            // Log-out opens the registration tips first and then hides this dialog.
            payLoginActPage.showPayRegTipsDialog();
            payLoginActPage.hidePayExpireTipsDialog();
        } else if (vId == R.id.pay_expire_tips_qr_code_v) {
            payLoginActPage.showPayInfoPasswordDialog();
        } else if (vId == R.id.pay_expire_tips_exit_v) {
            payLoginActPage.hidePayExpireTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_expire_tips_layout);

        Context ctx = getContext();
        mReceiver = new MReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INFO_PS_VERIFY_OK);
        // From Android 13 on, a runtime-registered receiver must state whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(mReceiver, intentFilter);
        }

        TextView tV = findViewById(R.id.pay_expire_tips_title_v);
        // On an expiry error, the title is filled with the app's label; if the lookup throws, the
        // title stays as the layout defines it.
        if (isExpireErr) {
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                tV.setText(ctx.getString(R.string.reg_tips_tips, pi.applicationInfo.loadLabel(pm)));
            } catch (Exception e) {
            }
        } else {
            tV.setText(getContext().getString(R.string.pay_expire_tips_usr_title));
        }

        qrCodeV = findViewById(R.id.pay_expire_tips_qr_code_v);
        idTitleV = findViewById(R.id.pay_expire_tips_dev_id_title_v);
        idEditV = findViewById(R.id.pay_expire_tips_dev_id_edit_v);
        psTitleV = findViewById(R.id.pay_expire_tips_dev_ps_title_v);
        psEditV = findViewById(R.id.pay_expire_tips_dev_ps_edit_v);
        keyTitleV = findViewById(R.id.pay_expire_tips_dev_yzm_title_v);
        keyEditV = findViewById(R.id.pay_expire_tips_dev_yzm_edit_v);
        keyTitleV.append(":");
        UsrInfo usrInfo = UsrInfo.Ins();
        idEditV.setText(usrInfo.getInfo("REG_ID"));
        psEditV.setText(usrInfo.getInfo("REG_PS"));

        attachOnClickListener(qrCodeV);
        attachOnClickListener(loginV = findViewById(R.id.pay_expire_tips_ok_v));
        attachOnClickListener(logOutV = findViewById(R.id.pay_expire_tips_log_out_v));
        attachOnClickListener(exitV = findViewById(R.id.pay_expire_tips_exit_v));

        // Registered so that a token event from the LinkClient can start key generation while the
        // dialog is showing.
        mOnSimpleActListener = new MOnSimpleActListener(this);
        if (actCls != null) {
            actCls.addActListener(mOnSimpleActListener);
        }
        // Posted so focus is requested after the views are laid out.
        loginV.post(() -> focusLoginButton());
    }

    private void focusLoginButton() {
        loginV.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (actCls != null) {
            actCls.delActListener(mOnSimpleActListener);
            actCls = null;
        }
        if (mOnSimpleActListener != null) {
            mOnSimpleActListener.release();
            mOnSimpleActListener = null;
        }
        stopGenQrCodeTask();
        stopGenerateKey();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after an earlier stop; that exception is swallowed here.
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        if (mReceiver != null) {
            mReceiver.release();
            mReceiver = null;
        }
    }

    public static class MOnSimpleActListener extends OnSimpleActListener {
        private PayExpireTipsDialog hostCls;

        public MOnSimpleActListener(PayExpireTipsDialog hostCls) {
            this.hostCls = hostCls;
        }

        /**
         * Ignored after release(), and skipped while UsrInfo reports the token as expired, so no
         * key request goes out with a stale token.
         */
        @Override
        public void onToken() {
            if (hostCls != null) {
                UsrInfo usrInfo = UsrInfo.Ins();
                if (!usrInfo.tokenExpired()) {
                    hostCls.startGenerateKey();
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    private static class MReceiver extends BroadcastReceiver {
        private PayExpireTipsDialog hostCls;

        public MReceiver(PayExpireTipsDialog hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (hostCls == null) {
                return;
            }
            action = intent.getAction();
            // After password verification, key generation starts, the QR button stops taking
            // focus, focus moves to login, and the ID, password and key rows become visible.
            if (ACTION_INFO_PS_VERIFY_OK.equals(action)) {
                if (hostCls.mOnSimpleActListener != null) {
                    hostCls.mOnSimpleActListener.onToken();
                }
                hostCls.qrCodeV.setFocusable(false);
                hostCls.qrCodeV.post(() -> focusLoginButton());

                hostCls.idTitleV.setVisibility(View.VISIBLE);
                hostCls.idEditV.setVisibility(View.VISIBLE);
                hostCls.psTitleV.setVisibility(View.VISIBLE);
                hostCls.psEditV.setVisibility(View.VISIBLE);
                hostCls.keyTitleV.setVisibility(View.VISIBLE);
                hostCls.keyEditV.setVisibility(View.VISIBLE);
            }
        }

        private void focusLoginButton() {
            hostCls.loginV.requestFocus();
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Restarts the bitmap task so that only the newest key is drawn. The QR code is sized to
     * qrCodeV's current height in pixels, and a null bitmap leaves the image unchanged.
     */
    public void startGenQrCodeTask() {
        stopGenQrCodeTask();
        disposable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@io.reactivex.rxjava3.annotations.NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                emitter.onNext(QrCodeUtil.createQr(codeRef.get(), qrCodeV.getHeight()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            qrCodeV.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Clears the field after disposing, so repeated calls do nothing.
     */
    public void stopGenQrCodeTask() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

}
