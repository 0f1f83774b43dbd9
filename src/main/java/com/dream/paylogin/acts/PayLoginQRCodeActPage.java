/*
 * Scans a QR code with the camera and exchanges its text with the server for a value, finishing
 * with RESULT_OK when the exchange succeeds. Camera and vibrate permissions are requested through
 * EasyPermissions on create. The grant state is kept in permMap, which decides whether the scanner
 * may start and whether the phone may vibrate. Scanning starts once the camera grant is recorded,
 * again on each onStart and activity result, and stops through execExStop. A decoded code runs the
 * network request on an I/O thread and handles its Boolean result on the main thread: success
 * finishes the activity and failure shows a toast.
 */
package com.dream.paylogin.acts;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dream.paylogin.R;
import com.dream.paylogin.utils.MsgUtils;
import com.dream.paylogin.utils.PermUtils;
import com.google.gson.JsonObject;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.OKHttpUtils;

import cy.utils.barcodescanner.core.QRCodeView;
import cy.utils.barcodescanner.zxing.ZXingView;

import java.util.List;



import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PayLoginQRCodeActPage extends BaseActivity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {
    public static final int REQUEST_CODE_QR_CODE = Integer.MAX_VALUE;

    private static final String TAG = "PayLoginQRCodeActPage";
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private MOnClickListener mOnClickListener;
    private ZXingView zXingView;

    /**
     * Grant state per permission name, filled by onPermissionsGranted and onPermissionsDenied and
     * passed to PermUtils.hasPermissions; a name that was never recorded reads as not granted
     * through getOrDefault.
     */
    private ArrayMap<String, Boolean> permMap = new ArrayMap<>();
    private static final String[] perms = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE};

    /**
     * The pending server exchange started by the last scan, disposed in execExDestroy so its
     * result cannot finish an activity that is already destroyed.
     */
    private Disposable disposable;


    /**
     * EasyPermissions calls this method again once every permission of request 10086 has been
     * granted, so the same code must be used in requestPermissions below; that second pass then
     * reaches startQRCodeScan.
     */
    @AfterPermissionGranted(10086)
    private void requirePermissions() {
        Log.d(TAG, "requirePermissions");
        if (!PermUtils.hasPermissions(this, permMap, perms)) {
            EasyPermissions.requestPermissions(this, "", 10086, perms);
        } else {
            // startQRCodeScan still checks permMap, so this branch opens the camera only if CAMERA
            // is recorded as granted there.
            startQRCodeScan();
        }
    }

    /**
     * Vibrates for 200 ms as scan feedback, but only if VIBRATE is recorded as granted in permMap;
     * otherwise it does nothing.
     */
    private void vibrate() {
        if (!permMap.getOrDefault(Manifest.permission.VIBRATE, false)) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Opens the camera and starts detecting codes, returning early without the recorded CAMERA
     * grant or before onCreate has found the view; it is called from the permission path, onStart
     * and activity results, so it can run while scanning is already on.
     */
    private void startQRCodeScan() {
        if (!permMap.getOrDefault(Manifest.permission.CAMERA, false)) {
            return;
        }
        if (null == zXingView) {
            return;
        }
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    private void stopQRCodeScan() {
        if (null == zXingView) {
            return;
        }
        zXingView.stopCamera();
    }

    private void releaseQRCodeScan() {
        if (null == zXingView) {
            return;
        }
        zXingView.onDestroy();
    }

    /**
     * Releases the scanner view and disposes the pending exchange before the base class runs its
     * own teardown.
     */
    @Override
    protected void execExDestroy() {
        releaseQRCodeScan();
        if (disposable != null) {
            disposable.dispose();
        }
        super.execExDestroy();
    }

    @Override
    protected void execExStop() {
        stopQRCodeScan();
        super.execExStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scanning restarts for any returned result, before the request code is even examined.
        startQRCodeScan();

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    zXingView.decodeQRCode(null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_qr_code_layout);

        // The view and its delegate are set before requirePermissions, because startQRCodeScan
        // returns early while zXingView is null and decoded codes reach onScanQRCodeSuccess only
        // through this delegate.
        zXingView = findViewById(R.id.pay_login_qr_code_v);
        zXingView.setDelegate(this);

        mOnClickListener = new MOnClickListener(this);
        findViewById(R.id.pay_login_qr_code_cancel_v).setOnClickListener(mOnClickListener);

        requirePermissions();
    }

    /**
     * Records each denied permission as false; a null list counts as empty and records nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        int len = null == perms ? 0 : perms.size();
        for (int idx = 0; idx < len; idx++) {
            permMap.put(perms.get(idx), false);
        }
    }

    /**
     * Records each granted permission as true, which lets startQRCodeScan and vibrate proceed for
     * those names; a null list records nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        int len = null == perms ? 0 : perms.size();
        for (int idx = 0; idx < len; idx++) {
            permMap.put(perms.get(idx), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        MsgUtils.showToastNormalCenter(getApplicationContext(), getString(R.string.open_camera_err_tips));
    }

    /**
     * Called by the scanner with the decoded text; the text is signed with the app ID and sent to
     * the server, and the reply decides whether the activity finishes.
     */
    @Override
    public void onScanQRCodeSuccess(final String result) {
        Log.d(TAG, "onScanQRCodeSuccess " + result + " " + Thread.currentThread());
        MsgUtils.showToastNormalCenter(getApplicationContext(), getString(R.string.qr_code_scan_ok));
        vibrate();

        // The blocking request runs on an I/O thread and its result is observed on the main
        // thread, where finishing the activity and showing toasts take place.
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Log.d(TAG, "subscribe");
                TransferFData fData = new TransferFData();
                fData.createParams(result);
                fData.createSign(UsrInfo.Ins().getAppID(), 1);

                String jsonStr = fData.makeOthJson();
                // up to 3 retries while the response is empty
                int maxRetry = 3;
                String rValStr = null;
                do {
                    // The do-while sends the request once and repeats it while the reply is empty,
                    // so at most four requests are made.
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://server.example:28087/api/20086/v1/map/get_value", jsonStr);
                } while (TextUtils.isEmpty(rValStr) && maxRetry-- > 0);

                Log.d(TAG, "startVerifyInput json=" + jsonStr + "\nrValStr=" + rValStr);

                JsonObject rootJson = JsonHelper.getAsObject(rValStr);
                int code = 0;
                String msg = null;
                JsonObject dataJson = null;
                if (null != rootJson) {
                    code = JsonHelper.getAsInt(rootJson, "code");
                    msg = JsonHelper.getAsString(rootJson, "msg");
                    dataJson = JsonHelper.getAsObject(rootJson, "data");
                }

                // Success needs code 200, a msg of OK in any letter case, a data object and a
                // non-empty value; any missing piece, including an unparsable reply where code
                // stays 0, emits false.
                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJson) {
                    String value = JsonHelper.getAsString(dataJson, "value");
                    if (TextUtils.isEmpty(value)) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }
                    // The value is handed to CYUtil.outQRText before true is emitted, so this
                    // happens before the activity finishes.
                    CYUtil.outQRText(getApplicationContext(), value);
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean val) {
                        Log.d(TAG, "accept " + val);
                        // true returns RESULT_OK with an empty intent to the caller; false keeps
                        // the scanner open and shows an error toast.
                        if (val) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            MsgUtils.showToastNormalCenter(PayLoginQRCodeActPage.this, getString(R.string.pay_login_err));
                        }
                    }
                });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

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
        // Restarts the camera each time the activity becomes visible, undoing the stop done in
        // execExStop.
        startQRCodeScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the activity through a field that release clears, after which clicks do nothing; the
     * cancel view returns RESULT_CANCELED and closes the screen.
     */
    private static class MOnClickListener implements View.OnClickListener {
        private PayLoginQRCodeActPage hostCls;

        public MOnClickListener(PayLoginQRCodeActPage hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) {
                return;
            }
            int id = v.getId();
            if (R.id.pay_login_qr_code_cancel_v == id) {
                hostCls.setResult(RESULT_CANCELED);
                hostCls.finish();
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
