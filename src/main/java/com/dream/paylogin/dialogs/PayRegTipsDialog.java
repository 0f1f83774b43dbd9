/*
 * Tells a device without an account what to do and routes the choice to the host PayLoginActPage:
 * register, sign in or close. The register button goes to the selection dialog when automatic
 * registration is supported and straight to the manual form when it is not, so the flag given to
 * show() decides the path.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

/** Tells a device without an account to register (automatically where it can) or sign in. */
public class PayRegTipsDialog extends AbsPayDialog {
    private boolean supportAutoReg;

    public PayRegTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PayRegTipsDialog show(Activity activity, boolean supportAutoReg) {
        Resources r = activity.getResources();
        PayRegTipsDialog dialog = new PayRegTipsDialog(activity, R.style.DialogTheme);
        // Set before dialog.show(), and so before any click can read it; nothing changes it
        // afterwards.
        dialog.supportAutoReg = supportAutoReg;
        dialog.setCancelable(false);
        dialog.show();
        // Uses the same width dimension as PayRegOpDialog, with its own height.
        dialog.getWindow().setLayout((int) r.getDimension(R.dimen.pay_reg_tips_layout_w),
                (int) r.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        PayLoginActPage page = (PayLoginActPage) activity;
        int vID = v.getId();
        if (vID == R.id.pay_reg_tips_reg_v) {
            if (supportAutoReg) {
                page.showPayRegSelDialog();
            } else {
                page.showPayRegOpDialog();
            }
        } else if (vID == R.id.pay_reg_tips_login_v) {
            page.showPayLoginSelDialog();
        } else if (vID == R.id.pay_reg_tips_exit_v) {
            page.hidePayRegTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_tips_layout);
        attachOnClickListener(findViewById(R.id.pay_reg_tips_reg_v));
        attachOnClickListener(findViewById(R.id.pay_reg_tips_login_v));
        attachOnClickListener(findViewById(R.id.pay_reg_tips_exit_v));
    }
}
