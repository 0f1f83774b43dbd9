/*
 * Abstract page that drives the pay, login and registration dialogs around a LinkClient held in
 * actCls. Dialogs report back through one shared MOnPayResultListener into onPayResult, which asks
 * actCls to pay or to start login or registration. The LinkClient's callbacks arrive through
 * AbsActListener, whose handlers move to the main thread before they update or close dialogs.
 * Every show method hides its previous instance first and every hide method nulls its field, so
 * each dialog field holds at most one live window. scanConfig checks for an update in the
 * background, and execExDestroy drops actCls, disposes that scan and detaches the shared listener.
 */
package com.dream.paylogin.acts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dream.paylogin.R;
import com.dream.paylogin.dialogs.PayDevTransferDialog;
import com.dream.paylogin.dialogs.PayDevTransferKeyDialog;
import com.dream.paylogin.dialogs.PayExpireTipsDialog;
import com.dream.paylogin.dialogs.PayInfoPasswordDialog;
import com.dream.paylogin.dialogs.PayInputCardDialog;
import com.dream.paylogin.dialogs.PayLoginErrTipsDialog;
import com.dream.paylogin.dialogs.PayLoginOpDialog;
import com.dream.paylogin.dialogs.PayLoginSelDialog;
import com.dream.paylogin.dialogs.PayRegOpDialog;
import com.dream.paylogin.dialogs.PayRegSelDialog;
import com.dream.paylogin.dialogs.PayRegTipsDialog;
import com.dream.paylogin.dialogs.UpdateDialog;
import com.dream.paylogin.interfaces.ActerActivity;
import com.dream.paylogin.interfaces.OnPayResultListener;
import com.dream.paylogin.utils.MsgUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.client.LinkClient;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.NetType;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;


public abstract class PayLoginActPage extends ActerActivity {

    /**
     * Passes LinkClient callbacks to a host page through a reference that release() clears; after
     * release each callback only runs its super call.
     */
    public static class AbsActListener extends OnSimpleActListener {
        private PayLoginActPage hostCls;

        public AbsActListener(PayLoginActPage hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void onPay(boolean success, String msg) {
            super.onPay(success, msg);

            if (hostCls != null) {
                hostCls.createPayResultHandler(success);
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();

            if (hostCls != null) {
                hostCls.createLoginResultHandler(true);
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();

            if (hostCls != null) {
                // A failed init counts as success for the message only when the user state is -3,
                // the same state for which the private showActDialog offers card payment.
                hostCls.createLoginResultHandler(UsrInfo.Ins().getState() == -3);
            }
        }

        @Override
        public void onUpdate(File apkF, String des) {
            super.onUpdate(apkF, des);

            if (hostCls != null) {
                // The provider string is read from UsrInfo when the callback runs, not supplied by
                // the caller.
                hostCls.createUpdateHandler(apkF, UsrInfo.Ins().getProviderStr(), des);
            }
        }
    }

    private static final String TAG = "PayLoginActPage";

    /**
     * Client used for paying and for login or registration; execExDestroy clears it, which is why
     * most callers check it for null.
     */
    protected LinkClient actCls;
    /**
     * Background update scan started by scanConfig, kept so that destroy can dispose it.
     */
    private Disposable scanConfDisposable;
    /**
     * One listener shared by every dialog that registers with it; it is released and nulled on
     * destroy.
     */
    private MOnPayResultListener onPayResultListener = new MOnPayResultListener(this);

    private UpdateDialog updateDialog;
    /**
     * Set only by the private showActDialog(String); its dismiss listener resets this field.
     */
    private Dialog actDialog;

    protected PayExpireTipsDialog payExpireTipsDialog;
    public PayInputCardDialog payInputCardDialog;
    public PayRegOpDialog payRegOpDialog;
    protected PayLoginOpDialog payLoginOpDialog;
    protected PayLoginErrTipsDialog payLoginErrTipsDialog;
    protected PayLoginSelDialog payLoginSelDialog;
    protected PayRegSelDialog payRegSelDialog;
    protected PayRegTipsDialog payRegTipsDialog;
    protected PayDevTransferDialog payDevTransferDialog;
    protected PayDevTransferKeyDialog payDevTransferKeyDialog;
    protected PayInfoPasswordDialog payInfoPasswordDialog;

    private void hideActDialog() {
        if (actDialog != null) {
            actDialog.dismiss();
            actDialog = null;
        }
    }

    /**
     * The empty Observable completes at once, so doOnComplete just runs the block on the main
     * thread. When both dialogs are open, the registration dialog takes priority over the login
     * dialog. The text goes to onPayMessage, which does nothing here unless a subclass overrides
     * it.
     */
    public void createLoginResultHandler(final boolean success) {
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        if (payRegOpDialog != null) {
                            int rid = success ? R.string.pay_registering_ok : R.string.pay_registering_err;
                            PayLoginActPage.this.onPayMessage(PayRegOpDialog.class, PayLoginActPage.this.getString(rid));
                        } else if (payLoginOpDialog != null) {
                            int rid = success ? R.string.pay_login_ok : R.string.pay_login_err;
                            PayLoginActPage.this.onPayMessage(PayLoginOpDialog.class, PayLoginActPage.this.getString(rid));
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Runs on the main thread in the same way as createLoginResultHandler. On success it hides
     * every pay dialog and, if the user is not logged in yet, restarts init through actCls. On
     * failure with no registration dialog open, the card dialog stays and its input is cleared for
     * another try. On failure during registration, all dialogs close and the expiry tips appear,
     * flagged by isExpireErr().
     */
    public void createPayResultHandler(final boolean payResult) {
        Log.d(TAG, "createPayResultHandler " + payResult);

        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "createPayResultHandler doOnComplete");

                        if (payResult) {
                            MsgUtils.showToastNormalCenter(PayLoginActPage.this, PayLoginActPage.this.getString(R.string.pay_success));
                            PayLoginActPage.this.hidePayAllDialog();

                            // Init restarts with the same two flags that the device-transfer key
                            // path uses.
                            if (!UsrInfo.Ins().isLoginOK()) {
                                if (actCls != null) {
                                    actCls.startInitTask(true, true);
                                }
                            }
                        } else {
                            if (payRegOpDialog == null) {
                                MsgUtils.showToastNormalCenter(PayLoginActPage.this, PayLoginActPage.this.getString(R.string.pay_num_and_ps_no_right));

                                if (payInputCardDialog != null) {
                                    payInputCardDialog.reset();
                                }
                            } else {
                                PayLoginActPage.this.hidePayAllDialog();
                                PayLoginActPage.this.showPayExpireTipsDialog(UsrInfo.Ins().isExpireErr());
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Hops to the main thread so that the update dialog is created there, whatever thread onUpdate
     * runs on.
     */
    protected void createUpdateHandler(final File apkF, final String providerStr, final String des) {
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        PayLoginActPage.this.showUpdateDialog(apkF, providerStr, des);
                    }
                })
                .subscribe();
    }

    /**
     * Reached once per activity lifetime through BaseActivity.execDestroy. Releasing the listener
     * turns callbacks from dialogs that still hold it into no-ops.
     */
    @Override
    protected void execExDestroy() {
        super.execExDestroy();

        actCls = null;

        if (scanConfDisposable != null) {
            scanConfDisposable.dispose();
            scanConfDisposable = null;
        }

        if (onPayResultListener != null) {
            onPayResultListener.release();
            onPayResultListener = null;
        }
    }

    /**
     * Closes the eleven pay dialogs; the update dialog and actDialog are left as they are.
     */
    public void hidePayAllDialog() {
        hidePayExpireTipsDialog();
        hidePayInputCardDialog();
        hidePayLoginErrTipsDialog();
        hidePayLoginOpDialog();
        hidePayLoginSelDialog();
        hidePayRegOpDialog();
        hidePayRegSelDialog();
        hidePayRegTipsDialog();
        hidePayDevTransferDialog();
        hidePayDevTransferKeyDialog();
        hidePayInfoPasswordDialog();
    }

    /**
     * Each hide method dismisses and nulls its field, so calling it with nothing shown does
     * nothing and the matching show method can call it first.
     */
    public void hidePayDevTransferDialog() {
        if (payDevTransferDialog != null) {
            payDevTransferDialog.dismiss();
            payDevTransferDialog = null;
        }
    }

    public void hidePayDevTransferKeyDialog() {
        if (payDevTransferKeyDialog != null) {
            payDevTransferKeyDialog.dismiss();
            payDevTransferKeyDialog = null;
        }
    }

    public void hidePayExpireTipsDialog() {
        if (payExpireTipsDialog != null) {
            payExpireTipsDialog.dismiss();
            payExpireTipsDialog = null;
        }
    }

    public void hidePayInfoPasswordDialog() {
        if (payInfoPasswordDialog != null) {
            payInfoPasswordDialog.dismiss();
            payInfoPasswordDialog = null;
        }
    }

    public void hidePayInputCardDialog() {
        if (payInputCardDialog != null) {
            payInputCardDialog.dismiss();
            payInputCardDialog = null;
        }
    }

    public void hidePayLoginErrTipsDialog() {
        if (payLoginErrTipsDialog != null) {
            payLoginErrTipsDialog.dismiss();
            payLoginErrTipsDialog = null;
        }
    }

    public void hidePayLoginOpDialog() {
        if (payLoginOpDialog != null) {
            payLoginOpDialog.dismiss();
            payLoginOpDialog = null;
        }
    }

    public void hidePayLoginSelDialog() {
        if (payLoginSelDialog != null) {
            payLoginSelDialog.dismiss();
            payLoginSelDialog = null;
        }
    }

    public void hidePayRegOpDialog() {
        if (payRegOpDialog != null) {
            payRegOpDialog.dismiss();
            payRegOpDialog = null;
        }
    }

    public void hidePayRegSelDialog() {
        if (payRegSelDialog != null) {
            payRegSelDialog.dismiss();
            payRegSelDialog = null;
        }
    }

    public void hidePayRegTipsDialog() {
        if (payRegTipsDialog != null) {
            payRegTipsDialog.dismiss();
            payRegTipsDialog = null;
        }
    }

    protected void hideUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        createActer();
    }

    /**
     * Receives messages from dialogs and from createLoginResultHandler; it is empty here, so the
     * text is dropped unless a subclass overrides it.
     */
    protected void onPayMessage(Class cls, String msg) {

    }

    /**
     * Auto-registration mode is cleared first, so only the PayRegSelDialog branch leaves it on.
     * The card dialog pays with the entered number and password. The login and registration
     * dialogs start init with those credentials and differ only in the third argument. Picking
     * auto registration or confirming a transfer key closes the related dialogs and starts init
     * without credentials. Any other class only clears the mode.
     */
    protected void onPayResult(Class cls, String numStr, String ipassword) {
        Log.d(TAG, "onPayResult " + cls);

        UsrInfo.Ins().setAutoRegMode(false);

        if (cls.equals(PayInputCardDialog.class)) {
            if (actCls != null) {
                actCls.pay(this, numStr, ipassword);
            }
        } else if (cls.equals(PayLoginOpDialog.class)) {
            if (actCls != null) {
                actCls.startInitTask(numStr, ipassword, true, true);
            }
        } else if (cls.equals(PayRegOpDialog.class)) {
            if (actCls != null) {
                actCls.startInitTask(numStr, ipassword, false, true);
            }
        } else if (cls.equals(PayRegSelDialog.class)) {
            UsrInfo.Ins().setAutoRegMode(true);
            hidePayRegSelDialog();
            hidePayRegTipsDialog();

            if (actCls != null) {
                actCls.startInitTask(false, true);
            }
        } else if (cls.equals(PayDevTransferKeyDialog.class)) {
            hidePayLoginSelDialog();
            hidePayRegTipsDialog();
            hidePayDevTransferKeyDialog();

            if (actCls != null) {
                actCls.startInitTask(true, true);
            }
        }
    }

    /**
     * Runs on the computation scheduler and reads update.json from the current data host, falling
     * back to update.json.bak. The parameter shadows the field, so the client passed here is used
     * even after actCls is cleared. Any exception, for example from a bad version string, ends the
     * scan quietly.
     */
    public void scanConfig(final LinkClient actCls) {
        scanConfDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                if (actCls == null) {
                    return;
                }

                try {
                    HostUtil hostUtil = HostUtil.Ins();
                    OKHttpUtils httpUtils = OKHttpUtils.getIns();
                    String rValStr = null;
                    String[] fileNames = new String[]{"update.json", "update.json.bak"};
                    JsonArray updateList = null;
                    for (int fileIdx = 0; fileIdx < fileNames.length; fileIdx++) {
                        // up to four attempts, switching to the next data host after each failure
                        for (int i = 0; i <= 3; i++) {
                            // Attempt 0 uses the current host, and attempts 1 to 3 switch to the
                            // next host first; the switch carries over to the backup file and to
                            // later requests.
                            if (i > 0) {
                                hostUtil.switchNextDataHost();
                            }

                            rValStr = httpUtils.getUrlStr(String.format("%s/static/ug2ydw78/%s/%s",
                                    hostUtil.getCurDataHost(),
                                    UsrInfo.Ins().getAppID(), fileNames[fileIdx]),
                                    actCls.reqInnerHeaders(PayLoginActPage.this, false));
                            if (!TextUtils.isEmpty(rValStr)) {
                                break;
                            }
                        }

                        // If parsing yields no array, the loop moves on to the backup file; once a
                        // list is found, later files are skipped.
                        if (updateList == null) {
                            updateList = JsonHelper.getAsArray(rValStr);
                        }

                        if (null != updateList) {
                            break;
                        }
                    }

                    Log.d(TAG, "scanConfig rValStr=" + rValStr);
                    // When neither file gives a list, there is nothing to compare against.
                    if (null == updateList) {
                        return;
                    }

                    String packageName = getPackageName();
                    int vc = Utils.getVerCode(PayLoginActPage.this, packageName);
                    JsonObject entry;
                    // Only the first entry with a non-empty url and this app's package name is
                    // checked. For example, with installed version code 12, version "15" starts a
                    // download, while "12" or "9" ends the scan without one.
                    for (int i = 0, count = updateList.size(); i < count; ++i) {
                        entry = updateList.get(i).getAsJsonObject();

                        String url = JsonHelper.getAsString(entry, "url");
                        String version = JsonHelper.getAsString(entry, "version");
                        String package_name = JsonHelper.getAsString(entry, "package_name");

                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }

                        if (packageName.equals(package_name)) {
                            // A non-numeric version throws here and is swallowed by the catch
                            // below.
                            int svc = Integer.parseInt(version);
                            if (svc > vc) {
                                UpdateApp updateApp = new UpdateApp();
                                updateApp.setPackageName(package_name.trim());
                                updateApp.setUrl(url.trim());
                                updateApp.setVersion(svc);
                                actCls.downloadUpdate(PayLoginActPage.this, updateApp);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe();
    }

    public void showActDialog() {
        Log.d(TAG, "showActDialog " + UsrInfo.Ins().getState());
        switch (UsrInfo.Ins().getState()) {
            // retry login/registration with the device MAC as account name
            case -8: {
                // Colons are stripped so the MAC becomes one continuous string used as the account
                // name.
                String name = NetType.WIFI.getMac(PayLoginActPage.this).replaceAll(":", "");
                actCls.startInitTask(name, "PASSWORD_PLACEHOLDER", true, true);
            }
            break;
            // Same MAC account as state -8, but with false as the third argument, as the
            // registration dialog path passes.
            case -5: {
                String name = NetType.WIFI.getMac(PayLoginActPage.this).replaceAll(":", "");
                actCls.startInitTask(name, "PASSWORD_PLACEHOLDER", false, true);
            }
            break;
            // Keeps the user in whichever credential dialog is open: its input is reset and the
            // error tips are shown.
            case -9: {
                if (payLoginOpDialog != null) {
                    payLoginOpDialog.reset();
                } else if (payRegOpDialog != null) {
                    payRegOpDialog.reset();
                }

                showPayLoginErrTipsDialog(UsrInfo.Ins().getErrTips());
            }
            break;
            // Removes the registration prompts before opening the action dialog with the current
            // error tips.
            case -3: {
                hidePayRegTipsDialog();
                hidePayRegSelDialog();
                showActDialog(UsrInfo.Ins().getErrTips());
            }
            break;
            default:
                showDefaultActDialog();
                break;
        }
    }

    /**
     * Not stored in a field, so hideActDialog cannot close it; only its cancel button does. The
     * message puts the error head and the error tips on two lines.
     */
    public void showDefaultActDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(UsrInfo.Ins().getErrTipsHead() + "\n" + UsrInfo.Ins().getErrTips())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Like the card, login, registration and registration-selection dialogs, this one registers
     * the shared listener so its result reaches onPayResult.
     */
    public void showPayDevTransferDialog() {
        hidePayDevTransferDialog();

        payDevTransferDialog = PayDevTransferDialog.show(this);
        payDevTransferDialog.regListener(onPayResultListener);
    }

    public void showPayDevTransferKeyDialog() {
        hidePayDevTransferKeyDialog();

        payDevTransferKeyDialog = PayDevTransferKeyDialog.show(this);
        payDevTransferKeyDialog.regListener(onPayResultListener);
    }

    /**
     * The expiry, info-password, error-tips, login-selection and registration-tips dialogs
     * register no listener, so they cannot trigger onPayResult through it.
     */
    public void showPayExpireTipsDialog(boolean isExpired) {
        hidePayExpireTipsDialog();
        payExpireTipsDialog = PayExpireTipsDialog.show(this, actCls, isExpired);
    }

    public void showPayInfoPasswordDialog() {
        hidePayInfoPasswordDialog();
        payInfoPasswordDialog = PayInfoPasswordDialog.show(this);
    }

    public void showPayInputCardDialog() {
        hidePayInputCardDialog();
        payInputCardDialog = PayInputCardDialog.show(this);
        payInputCardDialog.regListener(onPayResultListener);
    }

    public void showPayLoginErrTipsDialog(String errTips) {
        hidePayLoginErrTipsDialog();
        payLoginErrTipsDialog = PayLoginErrTipsDialog.show(this, errTips);
    }

    public void showPayLoginOpDialog() {
        hidePayLoginOpDialog();
        payLoginOpDialog = PayLoginOpDialog.show(this);
        payLoginOpDialog.regListener(onPayResultListener);
    }

    /**
     * Opens PayLoginQRCodeActPage as an activity for result rather than as a dialog.
     */
    public void showPayLoginQRCodeDialog() {
        Intent intent = new Intent(this, PayLoginQRCodeActPage.class);
        startActivityForResult(intent, PayLoginQRCodeActPage.REQUEST_CODE_QR_CODE);
    }

    public void showPayLoginSelDialog() {
        hidePayLoginSelDialog();
        payLoginSelDialog = PayLoginSelDialog.show(this);
    }

    public void showPayRegOpDialog() {
        hidePayRegOpDialog();
        payRegOpDialog = PayRegOpDialog.show(this);
        payRegOpDialog.regListener(onPayResultListener);
    }

    public void showPayRegSelDialog() {
        hidePayRegSelDialog();
        payRegSelDialog = PayRegSelDialog.show(this);
        payRegSelDialog.regListener(onPayResultListener);
    }

    public void showPayRegTipsDialog() {
        hidePayRegTipsDialog();
        // The dialog is told whether auto registration is supported, computed with the application
        // context.
        payRegTipsDialog = PayRegTipsDialog.show(this, UsrInfo.Ins().isSupportAutoReg(getApplicationContext()));
    }

    /**
     * Sizes come from dimens resolved through the overridden getResources, so they follow the
     * 720-unit height scaling; the window size is set once show() has run.
     */
    protected void showUpdateDialog(File apkF, String providerStr, String des) {
        hideUpdateDialog();

        Resources resources = getResources();
        updateDialog = new UpdateDialog(this, R.style.updatewindow);
        updateDialog.setCancelable(false);
        updateDialog.setApkF(apkF);
        updateDialog.setProviderStr(providerStr);
        updateDialog.setDes(des);
        updateDialog.show();
        updateDialog.getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.update_dialog_width),
                resources.getDimensionPixelSize(R.dimen.update_dialog_height));
    }

    /**
     * The state is read once to choose the positive label and again on click, so if it has left -3
     * in between, the button opens the default alert instead of card input.
     */
    private void showActDialog(String msg) {
        hideActDialog();

        actDialog = new AlertDialog.Builder(PayLoginActPage.this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(getApplicationContext().getResources().getString(R.string.tips))
                .setMessage(msg)
                .setPositiveButton(UsrInfo.Ins().getState() == -3 ? getApplicationContext().getResources().getString(R.string.pay_kind) : getApplicationContext().getResources().getString(R.string.change_usr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (UsrInfo.Ins().getState() == -3) {
                            PayLoginActPage.this.showPayInputCardDialog();
                        } else {
                            PayLoginActPage.this.showDefaultActDialog();
                        }
                    }
                })
                .setNegativeButton(getApplicationContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayLoginActPage.this.hideActDialog();
                    }
                })
                .create();

        // Clears the field on every dismissal, button clicks included, so a later hideActDialog
        // never acts on a closed dialog.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                actDialog = null;
            }
        });

        actDialog.show();
    }

    /**
     * Forwards dialog messages and results to the host page until release() clears the reference,
     * after which callbacks are ignored.
     */
    private static class MOnPayResultListener implements OnPayResultListener {
        public PayLoginActPage hostCls;

        public MOnPayResultListener(PayLoginActPage hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onMessage(Class cls, String msg) {
            if (hostCls != null) {
                hostCls.onPayMessage(cls, msg);
            }
        }

        @Override
        public void onResult(Class cls, String numStr, String ipassword) {
            if (hostCls != null) {
                hostCls.onPayResult(cls, numStr, ipassword);
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
