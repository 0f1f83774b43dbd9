/*
 * A dialog that takes a key typed by the user and checks it against a remote service. OK clicks
 * start the check on an IO thread; a reply with a non-empty value passes that value to
 * CYUtil.outQRText and reports success, and any other reply shows an error tip and clears the
 * field. Only one check runs at a time, because startVerifyInput and onStop both dispose the
 * previous subscription. A key listener on the input field moves focus to the show/hide toggle
 * when D-pad down is pressed.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.blankj.utilcode.util.SizeUtils;
import com.dream.paylogin.R;
import com.google.gson.JsonObject;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.OKHttpUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PayDevTransferKeyDialog extends AbsPayDialog {
    private static final String TAG = "PayDevTransferKeyDialog";

    private MOnKeyListener mOnKeyListener;
    private EditText psEditV;
    private ImageButton typeV;

    /**
     * The two input types the toggle button swaps between. The comparison in onClick is exact
     * equality, so a field whose type is anything other than plain text switches to plain text on
     * the first press.
     */
    private int textInputType = InputType.TYPE_CLASS_TEXT;
    private int textPsInputType = InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /**
     * Holds the running verification; null when none is running, so stopVerifyInput can be called
     * at any time.
     */
    private Disposable verifyInputDisposable;

    public PayDevTransferKeyDialog(Context context) {
        super(context);
    }

    public PayDevTransferKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayDevTransferKeyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Not cancelable, so back and outside taps do not close it and only the exit button dismisses
     * it. The layout is set after show() and converts 800 by 550 dp to pixels.
     */
    public static PayDevTransferKeyDialog show(Activity ctx) {
        PayDevTransferKeyDialog dialog = new PayDevTransferKeyDialog(ctx, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(SizeUtils.dp2px(800.0F), SizeUtils.dp2px(550.0F));
        return dialog;
    }

    private void startVerifyInput(final String inputKey) {
        // Disposing first means a second OK click while a check is pending drops the earlier
        // result, so only the newest answer reaches the UI.
        stopVerifyInput();
        verifyInputDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The emitted code is 0 for success and err (-1) for any failure; doOnNext
                // branches on exactly that.
                int retryCnt = 3, err = -1;
                TransferFData fData = new TransferFData();
                // Request parameters are built from the typed key and then signed with the app ID
                // from UsrInfo and the constant 1.
                fData.createParams(inputKey);
                fData.createSign(UsrInfo.Ins().getAppID(), 1);
                String json = fData.makeOthJson();
                String rValStr;
                // first attempt plus up to three retries while the response is empty
                do {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://api.service.example:28087/api/20086/v1/map/get_value", json);
                    if (!TextUtils.isEmpty(rValStr)) {
                        break;
                    }
                } while (retryCnt-- > 0);
                Log.d(TAG, "startVerifyInput json=" + json +
                        "\nrValStr=" + rValStr);
                int rCode = 0;
                String msg = null;
                // If every attempt returned empty or unparsable text, obj is null and rCode stays
                // 0, so the check below emits -1.
                JsonObject obj = JsonHelper.getAsObject(rValStr);
                JsonObject data = null;
                if (obj != null) {
                    rCode = JsonHelper.getAsInt(obj, "code");
                    msg = JsonHelper.getAsString(obj, "msg");
                    data = JsonHelper.getAsObject(obj, "data");
                }
                // Success needs code 200, msg equal to "OK" ignoring case, and a data object. For
                // example, {"code":200,"msg":"ok","data":{"value":"v"}} passes, while a 200 with
                // msg "fail" emits -1.
                if (200 != rCode ||
                        TextUtils.isEmpty(msg) ||
                        !msg.equalsIgnoreCase("OK") ||
                        data == null) {
                    emitter.onNext(err);
                    return;
                }
                String value = JsonHelper.getAsString(data, "value");
                if (TextUtils.isEmpty(value)) {
                    emitter.onNext(err);
                } else {
                    // Runs on the IO thread before the success code is emitted, so the value is
                    // handed over before the UI reacts.
                    CYUtil.outQRText(getContext(), value);
                    emitter.onNext(0);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        Log.d(TAG, "accept " + integer);
                        Context ctx = getContext();
                        if (integer == 0) {
                            notifyMessage(ctx.getString(R.string.verify_ok_tips));
                            // Success is also reported through notifyData, with both arguments
                            // null.
                            notifyData(null, null);
                        } else {
                            notifyMessage(ctx.getString(R.string.verify_err_tips));
                            psEditV.setText("");
                        }
                    }
                })
                .subscribe();
    }

    private void stopVerifyInput() {
        if (verifyInputDisposable != null) {
            verifyInputDisposable.dispose();
            verifyInputDisposable = null;
        }
    }

    @Override
    public void onClick(Activity activity, View view) {
        int vId = view.getId();
        if (vId == R.id.pay_dev_transfer_key_ok_v) {
            String ps = psEditV.getText().toString();
            if (TextUtils.isEmpty(ps)) {
                notifyMessage(getContext().getString(R.string.input_null_tips));
                return;
            }
            startVerifyInput(ps);
        } else if (vId == R.id.pay_dev_transfer_key_type_v) {
            // Toggles between plain and password text on each press of the eye button.
            psEditV.setInputType(psEditV.getInputType() == textInputType ? textPsInputType : textInputType);
        } else if (vId == R.id.pay_dev_transfer_key_exit_v) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dev_transfer_key_layout);

        psEditV = findViewById(R.id.pay_dev_transfer_key_ps_edit_v);
        typeV = findViewById(R.id.pay_dev_transfer_key_type_v);

        attachOnClickListener(findViewById(R.id.pay_dev_transfer_key_ok_v));
        attachOnClickListener(findViewById(R.id.pay_dev_transfer_key_exit_v));
        attachOnClickListener(typeV);

        // A static nested class holds the dialog through a field that release() can clear, rather
        // than through an implicit outer reference.
        mOnKeyListener = new MOnKeyListener(this);
        psEditV.setOnKeyListener(mOnKeyListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing here stops a pending check from updating views after the dialog has stopped.
        stopVerifyInput();
    }

    private static class MOnKeyListener implements View.OnKeyListener {
        private PayDevTransferKeyDialog hostCls;

        public MOnKeyListener(PayDevTransferKeyDialog hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled, and false is returned so the event continues through
            // normal handling.
            if (hostCls != null &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                int vId = v.getId();
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (R.id.pay_dev_transfer_key_ps_edit_v == vId) {
                        // Posted so the focus request runs after the current key event has
                        // finished dispatching.
                        hostCls.typeV.post(() -> focusTypeView());
                    }
                }
            }
            return false;
        }

        private void focusTypeView() {
            hostCls.typeV.requestFocus();
        }

        public void release() {
            hostCls = null;
        }
    }

}
