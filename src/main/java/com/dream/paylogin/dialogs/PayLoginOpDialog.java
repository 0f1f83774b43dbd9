/*
 * Takes an id and a numeric password for login and passes them on through notifyData, keeping a
 * copy that getCardID and getCardPS return. After a submit, the locked flag turns every click into
 * a logging-in toast until reset unlocks it and clears both the stored copy and the fields.
 * onCreate gives the two lines of the title separate sizes and limits the id field to ASCII
 * letters and digits.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.utils.MsgUtils;

public class PayLoginOpDialog extends AbsPayDialog {
    private static final String TAG = "PayLoginOpDialog";
    private EditText idV;
    private EditText psV;
    /**
     * Plain and masked number input types that the type button swaps on the password field.
     */
    private int numberInputType = InputType.TYPE_CLASS_NUMBER;
    private int numberPsInputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    /**
     * Null until the first submit, the submitted values after it, and empty strings after reset.
     */
    private String idStr;
    private String psStr;
    private boolean locked;
    private PayLoginActPage mainActivity;
    public PayLoginOpDialog(Context context) {
        super(context);
    }

    public PayLoginOpDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mainActivity = (PayLoginActPage) context;
    }

    protected PayLoginOpDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static PayLoginOpDialog show(Activity activity) {
        Resources r = activity.getResources();
        PayLoginOpDialog dialog = new PayLoginOpDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        // Width comes from a dimension resource; height is a fixed 550 dp converted to pixels.
        dialog.getWindow().setLayout(
                (int) r.getDimension(R.dimen.pay_reg_tips_layout_w),
                SizeUtils.dp2px(550.0F)
        );
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        int vID = v.getId();
        // Checked before any button, so exit also stays blocked after a submit until reset.
        if(locked){
            MsgUtils.showToastNormalCenter(activity,
                    activity.getString(R.string.pay_logining));
            return;
        }
        if(vID == R.id.pay_login_op_ok_v){
            String id = idV.getText().toString();
            String ps = psV.getText().toString();
            // Only the password is checked; the id goes through as typed, limited to the
            // characters its key listener accepts.
            if(!cardPsPattern.matcher(ps).find()){
                MsgUtils.showToastNormalCenter(activity,
                        activity.getString(R.string.pay_num_and_ps_no_right));
                reset();
            }else {
                MsgUtils.showToastNormalCenter(activity,
                        activity.getString(R.string.pay_logining));
                idStr = id;
                psStr = ps;
                locked = true;
                Log.d(TAG, "onClick id=" + id);
                notifyData(id, ps);
            }
        }else if(vID == R.id.pay_login_op_type_v){
            // Any type other than the plain number type counts as masked and switches to plain.
            psV.setInputType(numberInputType == psV.getInputType()
                    ?numberPsInputType:numberInputType);
        }else if(vID == R.id.pay_login_op_exit_v){
            ((PayLoginActPage) activity).hidePayLoginOpDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_op_layout);
        TextView titleV = findViewById(R.id.pay_login_op_title_v);
        String title = getContext().getString(R.string.login_op_title);
        SpannableString ss = new SpannableString(title);
        Resources r = getContext().getResources();
        int s1 = r.getDimensionPixelSize(R.dimen.pay_login_op_title_v_text_size);
        int s2 = r.getDimensionPixelSize(R.dimen.pay_login_op_title_v_text_ssize);
        // The title is split at its first newline: text before it uses size s1, and the newline
        // plus the rest use s2. For "Login\nBy card", next is 5, giving [0,5) and [5,13). The
        // resource must contain a newline.
        int next = title.indexOf("\n");
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(s1);
        ss.setSpan(absoluteSizeSpan, 0, next ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        absoluteSizeSpan = new AbsoluteSizeSpan(s2);
        ss.setSpan(absoluteSizeSpan, next, title.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleV.setText(ss);


        idV = findViewById(R.id.pay_login_op_dev_id_edit_v);
        psV = findViewById(R.id.pay_login_op_dev_ps_edit_v);
        View v = findViewById(R.id.pay_login_op_ok_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_op_type_v);
        attachOnClickListener(v);
        v = findViewById(R.id.pay_login_op_exit_v);
        attachOnClickListener(v);


        // Lets only ASCII letters and digits into the id field and drops other typed characters;
        // getInputType is the type this listener reports for the field.
        DigitsKeyListener inputListener = new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"+
                        "1234567890").toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        };
        idV.setKeyListener(inputListener);
    }

    public String getCardID(){
        return idStr;
    }

    public String getCardPS(){
        return psStr;
    }
    /**
     * Unlocks clicks and clears both the saved values and the fields; onClick calls it here after
     * a failed password check.
     */
    @Override
    public void reset() {
        locked = false;
        idStr = psStr = "";
        idV.setText("");
        psV.setText("");
    }
}
