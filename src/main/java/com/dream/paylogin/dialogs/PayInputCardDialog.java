/*
 * Collects a card number and its password, checks both against cardIdPattern and cardPsPattern,
 * and passes them on through notifyData. After a submit, the locked flag makes every click, exit
 * included, show a paying toast until reset clears it; reset also empties both fields. Exit hides
 * this dialog and shows the page's act dialog.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.utils.MsgUtils;

public class PayInputCardDialog extends AbsPayDialog {
    private static final String TAG = "PayInputCardDialog";
    private EditText idV;
    private EditText psV;
    /**
     * Set once data is sent; only reset clears it.
     */
    private boolean locked;
    public PayInputCardDialog(Context context) {
        super(context);
    }

    public static PayInputCardDialog show(Activity activity) {
        Resources r = activity.getResources();
        PayInputCardDialog dialog = new PayInputCardDialog(activity,
                R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(
                (int) r.getDimension(R.dimen.pay_reg_tips_layout_w),
                (int) r.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        if(locked){
            MsgUtils.showToastNormalCenter(activity,
                    activity.getString(R.string.pay_paying));
            return;
        }
        int vID = v.getId();
        if(vID == R.id.pay_input_card_ok_v){
            String id = idV.getText().toString();
            String ps = psV.getText().toString();
            // find() accepts a match anywhere in the text unless the pattern itself is anchored.
            // Any failure clears both fields through reset and does not say which one was wrong.
            if(!cardIdPattern.matcher(id).find()
                    || !cardPsPattern.matcher(ps).find()){
                MsgUtils.showToastNormalCenter(activity,
                        activity.getString(R.string.pay_num_and_ps_no_right));
                reset();
            }else {
                Log.d(TAG, "onClick id=" + id);
                // Locked before notifyData, so OK taps after this point are refused and cannot
                // send the same card again.
                locked = true;
                MsgUtils.showToastNormalCenter(activity,
                        activity.getString(R.string.pay_paying));
                notifyData(id, ps);
            }
        }else if(vID == R.id.pay_input_card_exit_v){
            PayLoginActPage page = (PayLoginActPage) activity;
            page.hidePayInputCardDialog();
            page.showActDialog();
        }
    }

    public PayInputCardDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PayInputCardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_input_card_layout);
        idV = findViewById(R.id.pay_input_card_id_edit_v);
        psV = findViewById(R.id.pay_input_card_ps_edit_v);
        View v = findViewById(R.id.pay_input_card_ok_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_input_card_exit_v);
        attachOnClickListener(v);
    }

    @Override
    public void reset() {
        locked = false;
        idV.setText("");
        psV.setText("");
    }
}
