/*
 * Offers two ways to register plus a way out. The first button reports through notifyData with no
 * number or password, the second asks the host PayLoginActPage to open the manual form, and the
 * third asks it to close this dialog. The activity passed to onClick must be a PayLoginActPage, or
 * the cast fails before any button is looked at.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

/** Chooses how to register: this device automatically, or an account by hand. */
public class PayRegSelDialog extends AbsPayDialog {

    public PayRegSelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PayRegSelDialog show(Activity activity) {
        Resources r = activity.getResources();
        PayRegSelDialog dialog = new PayRegSelDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) r.getDimension(R.dimen.pay_login_sel_layout_w),
                (int) r.getDimension(R.dimen.pay_login_sel_layout_h));
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        PayLoginActPage page = (PayLoginActPage) activity;
        int vID = v.getId();
        if (vID == R.id.pay_reg_sel_1_v) {
            // Both values are null here, unlike the manual form, which passes the typed text.
            notifyData(null, null);
        } else if (vID == R.id.pay_reg_sel_2_v) {
            page.showPayRegOpDialog();
        } else if (vID == R.id.pay_reg_sel_3_v) {
            page.hidePayRegSelDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_sel_layout);
        attachOnClickListener(findViewById(R.id.pay_reg_sel_1_v));
        attachOnClickListener(findViewById(R.id.pay_reg_sel_2_v));
        attachOnClickListener(findViewById(R.id.pay_reg_sel_3_v));
    }
}
