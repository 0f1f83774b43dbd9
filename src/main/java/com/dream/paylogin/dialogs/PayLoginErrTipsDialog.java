/*
 * Shows a login error with a message from the caller and a fixed subtitle. show sets the text
 * before show() because onCreate, which show() runs, copies it into the view. OK opens the page's
 * login choice dialog and exit hides this one.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

public class PayLoginErrTipsDialog extends AbsPayDialog {
    private static final String TAG = "PayLoginErrTipsDialog";
    /**
     * Copied into the text view only in onCreate, so a later setShowText is not displayed.
     */
    private String showText = "";
    public PayLoginErrTipsDialog(Context context) {
        super(context);
    }

    public static PayLoginErrTipsDialog show(Activity activity, String content){
        Resources r = activity.getResources();
        PayLoginErrTipsDialog dialog = new PayLoginErrTipsDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.setShowText(content);
        dialog.show();
        dialog.getWindow().setLayout(
                (int) r.getDimension(R.dimen.pay_login_err_tips_layout_w),
                (int) r.getDimension(R.dimen.pay_login_err_tips_layout_h)
        );
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        int vID = v.getId();
        PayLoginActPage page = (PayLoginActPage) activity;
        if(vID == R.id.pay_login_err_tips_ok_v){
            page.showPayLoginSelDialog();
        }else if(vID == R.id.pay_login_err_tips_exit_v){
            page.hidePayLoginErrTipsDialog();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_err_tips_layout);
        TextView tipsV = findViewById(R.id.pay_login_err_tips_text_v);
        // A null message shows as an empty string.
        tipsV.setText(TextUtils.isEmpty(showText)?"":showText);

        String str = getContext().getString(R.string.pay_login_err_tips_stitle);
        SpannableString ss = new SpannableString(str);
        // Colors the text from the last '5' up to, but not including, the last '!'; in "wait 5
        // min!" that is "5 min". The subtitle resource must contain both characters in that order.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e7cc47")),
                str.lastIndexOf("5"), str.lastIndexOf("!"),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tipsV = findViewById(R.id.pay_login_err_tips_stitle_v);
        tipsV.setText(ss);
        View v = findViewById(R.id.pay_login_err_tips_ok_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_err_tips_exit_v);
        attachOnClickListener(v);
    }

    public PayLoginErrTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PayLoginErrTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
