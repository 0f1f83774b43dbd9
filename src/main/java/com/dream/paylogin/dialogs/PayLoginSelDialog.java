/*
 * Offers four choices and forwards each to PayLoginActPage: login with id and password, login by
 * QR code, the device transfer key dialog, or hiding this dialog. It keeps no state of its own;
 * the page decides what opening another dialog does to this one.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

public class PayLoginSelDialog extends AbsPayDialog {
    private static final String TAG = "PayLoginSelDialog";

    public PayLoginSelDialog(Context context) {
        super(context);
    }

    public PayLoginSelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayLoginSelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Shown with back disabled, so it closes through the fourth button or by the page.
     */
    public static PayLoginSelDialog show(Activity activity) {
        Resources r = activity.getResources();
        PayLoginSelDialog dialog = new PayLoginSelDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(
                (int) r.getDimension(R.dimen.pay_login_sel_layout_w),
                (int) r.getDimension(R.dimen.pay_login_sel_layout_h)
                );
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        PayLoginActPage page = (PayLoginActPage) activity;
        int vID = v.getId();
        if(vID == R.id.pay_login_sel_1_v){
            page.showPayLoginOpDialog();
        }else if(vID == R.id.pay_login_sel_2_v){
            page.showPayLoginQRCodeDialog();
        }else if(vID == R.id.pay_login_sel_3_v){
            page.showPayDevTransferKeyDialog();
        }else if(vID == R.id.pay_login_sel_4_v){
            page.hidePayLoginSelDialog();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All four buttons go through attachOnClickListener, so their clicks reach onClick above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_sel_layout);
        View v = findViewById(R.id.pay_login_sel_1_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_sel_2_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_sel_3_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_sel_4_v);
        attachOnClickListener(v);
    }
}
