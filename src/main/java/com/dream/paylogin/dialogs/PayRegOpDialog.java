/*
 * Collects an account number and a numeric password, submits them once they pass a check, and then
 * refuses further clicks until reset() unlocks it. show() builds and sizes the dialog. onCreate
 * finds the two fields and the three buttons. onClick submits the entry, toggles password masking,
 * or asks the host PayLoginActPage to close the dialog. The host must call reset() after the
 * answer, as MainActivity's onPayMessage does when registration is refused.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SizeUtils;
import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.utils.MsgUtils;

/** Registers an account by number and password; the twin of PayLoginOpDialog. */
public class PayRegOpDialog extends AbsPayDialog {
    private EditText idV;
    private EditText psV;
    private final int numberInputType = InputType.TYPE_CLASS_NUMBER;
    private final int numberPsInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    /**
     * True from a submission until reset(); while it is set, every button, exit included, only
     * repeats the registering toast.
     */
    private boolean locked;

    public PayRegOpDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PayRegOpDialog show(Activity activity) {
        Resources r = activity.getResources();
        PayRegOpDialog dialog = new PayRegOpDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        // Sized after show(), once onCreate has set the content: the width comes from the tips
        // dialog's width dimension and the height is 550 dp in pixels. With setCancelable(false),
        // the exit button is the only way out.
        dialog.getWindow().setLayout((int) r.getDimension(R.dimen.pay_reg_tips_layout_w), SizeUtils.dp2px(550.0F));
        return dialog;
    }

    @Override
    public void onClick(Activity activity, View v) {
        int vID = v.getId();
        if (locked) {
            MsgUtils.showToastNormalCenter(activity, activity.getString(R.string.pay_registering));
            return;
        }
        if (vID == R.id.pay_reg_op_ok_v) {
            String id = idV.getText().toString();
            String ps = psV.getText().toString();
            // An empty number, or a password with no match of cardPsPattern anywhere in it (find,
            // not a whole-string match), clears both fields and unlocks the dialog.
            if (TextUtils.isEmpty(id) || !cardPsPattern.matcher(ps).find()) {
                MsgUtils.showToastNormalCenter(activity, activity.getString(R.string.pay_num_and_ps_no_right));
                reset();
            } else {
                MsgUtils.showToastNormalCenter(activity, activity.getString(R.string.pay_registering));
                locked = true;
                notifyData(id, ps);
            }
        } else if (vID == R.id.pay_reg_op_type_v) {
            // Plain digits become masked digits; any other type, the masked one included, becomes
            // plain digits.
            psV.setInputType(numberInputType == psV.getInputType() ? numberPsInputType : numberInputType);
        } else if (vID == R.id.pay_reg_op_exit_v) {
            ((PayLoginActPage) activity).hidePayRegOpDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_op_layout);
        idV = findViewById(R.id.pay_reg_op_dev_id_edit_v);
        psV = findViewById(R.id.pay_reg_op_dev_ps_edit_v);
        attachOnClickListener(findViewById(R.id.pay_reg_op_ok_v));
        attachOnClickListener(findViewById(R.id.pay_reg_op_type_v));
        attachOnClickListener(findViewById(R.id.pay_reg_op_exit_v));
    }

    @Override
    public void reset() {
        // Needs onCreate to have found both fields before it runs.
        locked = false;
        idV.setText("");
        psV.setText("");
    }
}
