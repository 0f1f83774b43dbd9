/*
 * Shows a password check dialog for PayLoginActPage. onCreate reads the stored password and sets
 * one of three modes in the mode field, and that mode decides how the OK button is handled. With
 * no stored password the dialog starts in set mode, where a new password and its confirmation must
 * match before it is saved. Otherwise it starts in input mode, where the entry must equal the
 * stored password, and the change button leads to change mode, which checks the current password
 * and then falls into set mode. A successful check or save broadcasts a verify-ok action and asks
 * the page to hide the dialog, while a nested key listener steers D-pad focus.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.utils.MsgUtils;
import com.rendara.utils.Utils;

public class PayInfoPasswordDialog extends AbsPayDialog {
    /**
     * Values of mode; the three switch methods set it and the OK branch of onClick reads it.
     */
    private static final int MODE_INPUT = 1;
    private static final int MODE_SET = 2;
    private static final int MODE_CHANGE = 3;
    private static final String TAG = "PayInfoPasswordDialog";
    private TextView titleV;
    private ImageButton typeV; //密码明文 密文控制
    private EditText psEditV;
    /**
     * Plain and masked types for the password fields; the toggle compares the field against the
     * plain type, so any other type counts as masked and becomes plain.
     */
    private int textInputType = InputType.TYPE_CLASS_TEXT;
    private int textPsInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private MOnKeyListener mOnKeyListener;
    private EditText psSureEditV;
    /**
     * Password read from storage in onCreate; empty or null means none is set yet, and it is what
     * input and change modes compare against.
     */
    private String psStr;
    private Button okV;
    private Button changeV;
    private Button exitV;
    private int mode;

    public PayInfoPasswordDialog(Context context, int theme) {
        super(context, theme);
    }

    public PayInfoPasswordDialog(Context context) {
        super(context);
    }

    protected PayInfoPasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Success path shared by input and set modes: the broadcast goes out before the page hides the
     * dialog.
     */
    private void handleOKResult(PayLoginActPage activity){
        getContext().sendBroadcast(new Intent(PayExpireTipsDialog.ACTION_INFO_PS_VERIFY_OK));
        activity.hidePayInfoPasswordDialog();
    }

    /**
     * Builds, shows and sizes the dialog with back disabled; onCreate runs inside show(), so the
     * mode is already picked when the window is resized.
     */
    public static PayInfoPasswordDialog show(Activity activity) {
       Resources r = activity.getResources();
        PayInfoPasswordDialog dialog = new PayInfoPasswordDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(
                r.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_w),
                r.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_h));
        return dialog;
    }

    /**
     * Change mode keeps the single field of input mode but hides the change button itself, so the
     * current password has to be entered to go on.
     */
    private void switchChangeMode(){
        mode = MODE_CHANGE;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop_ex,
                R.dimen.pay_info_password_change_v_marginBottom_ex);
        psEditV.setText("");
        psEditV.setInputType(textPsInputType);
        titleV.setText(getContext().getString(R.string.pay_info_password_change_tips));
        psSureEditV.setVisibility(View.GONE);
        changeV.setVisibility(View.INVISIBLE);
        // Posted so focus is requested after this pass, once the visibility changes above are
        // applied.
        psEditV.post(()->{
            psEditV.requestFocus();
        });
    }

    /**
     * Single-field mode with the change button visible; onCreate enters it when a stored password
     * exists.
     */
    private void switchInputMode(){
        mode = MODE_INPUT;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop_ex,
                R.dimen.pay_info_password_change_v_marginBottom_ex);
        psEditV.setText("");
        psEditV.setInputType(textPsInputType);
        titleV.setText(getContext().getString(R.string.pay_info_password_tips_ex));
        psSureEditV.setVisibility(View.GONE);
        changeV.setVisibility(View.VISIBLE);
        psEditV.post(()->{
            psEditV.requestFocus();
        });
    }

    /**
     * Sets the title's top margin and the change button's bottom margin from dimension resources
     * and sets the other sides to 0. A resource ID of 0 or less gives a bottom margin of 0; every
     * caller here passes a real ID.
     */
    private void switchMargin(int titleMarginTopResID, int changeMarginBottomResID){
        Resources r = getContext().getResources();
        int titleMarginTop = r.getDimensionPixelSize(titleMarginTopResID);
        Log.d(TAG, "switchMargin titleMarginTop=" + titleMarginTop);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleV.getLayoutParams();
        params.setMargins(0, titleMarginTop, 0, 0);
        titleV.setLayoutParams(params);

        int changeMarginBottom = 0;
        if(changeMarginBottomResID > 0){
            changeMarginBottom = r.getDimensionPixelSize(changeMarginBottomResID);
        }

        params = (ViewGroup.MarginLayoutParams) changeV.getLayoutParams();
        params.setMargins(0, 0, 0, changeMarginBottom);
        changeV.setLayoutParams(params);

    }

    /**
     * Two-field mode used for a first password and after a passed change check; both fields are
     * cleared and masked, so the toggle starts from hidden text.
     */
    private void switchSetMode(){
        mode = MODE_SET;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop,
                R.dimen.pay_info_password_change_v_marginBottom_exx);
        psEditV.setText("");
        psSureEditV.setText("");
        psEditV.setInputType(textPsInputType);
        psSureEditV.setInputType(textPsInputType);
        titleV.setText(getContext().getString(R.string.pay_info_password_tips));
        psSureEditV.setVisibility(View.VISIBLE);
        changeV.setVisibility(View.INVISIBLE);
        psEditV.post(()->{
            psEditV.requestFocus();
        });
    }

    @Override
    public void onClick(Activity activity, View v) {
        String input;
        String sure;
        PayLoginActPage page = (PayLoginActPage) activity;
        int vID = v.getId();
        if(vID == R.id.pay_info_password_ok_v){
            input = psEditV.getText().toString();
            // In input and change modes the confirmation field is hidden, so sure is just input
            // and only the first field is checked for emptiness.
            sure = psSureEditV.getVisibility() == View.GONE?input:psSureEditV.getText().toString();
            if(TextUtils.isEmpty(input) || TextUtils.isEmpty(sure)){
                MsgUtils.showToastNormalCenter(getContext(),
                        getContext().getString(R.string.input_null_tips));
                return;
            }
            switch (mode){
                case MODE_CHANGE:
                    // A correct current password moves on to set mode to choose the new one; a
                    // wrong one clears only the first field and stays in change mode.
                    if(input.equals(psStr)){
                        switchSetMode();
                    }else {
                        psEditV.setText("");
                        MsgUtils.showToastNormalCenter(getContext(),
                                getContext().getString(R.string.pay_num_and_ps_no_right));
                    }
                    break;
                case MODE_SET:
                    // Example: abc and abc saves abc under the same file name onCreate reads, then
                    // closes; abc and abd only shows a mismatch toast and keeps both entries.
                    if(sure.equals(input)){
                        Utils.saveDataToSD(getContext(),
                                "." + getContext().getString(R.string.pay_usr_info_view_ps), input);
                        MsgUtils.showToastNormalCenter(getContext(),
                                getContext().getString(R.string.password_set_ok_tips));
                        handleOKResult(page);
                    }else {
                        MsgUtils.showToastNormalCenter(getContext(),
                                getContext().getString(R.string.input_no_same_tips));
                    }
                    break;
                case MODE_INPUT:
                    if(input.equals(psStr)){
                        handleOKResult(page);
                    }else {
                        psEditV.setText("");
                        MsgUtils.showToastNormalCenter(getContext(),
                                getContext().getString(R.string.pay_num_and_ps_no_right));
                    }
                    break;
            }
        }else if(vID == R.id.pay_info_password_type_v){
            // Both fields take the type chosen from the first field's current type, so they stay
            // masked or unmasked together.
            int type = textInputType == psEditV.getInputType()?
                    textPsInputType:textInputType;
            psEditV.setInputType(type);
            psSureEditV.setInputType(type);
        }else if(vID == R.id.pay_info_password_change_v){
            switchChangeMode();
        }else if(vID == R.id.pay_info_password_exit_v){
            page.hidePayInfoPasswordDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_info_password_layout);
        titleV = findViewById(R.id.pay_info_password_title_v);
        psEditV = findViewById(R.id.pay_info_password_ps_edit_v);
        psSureEditV = findViewById(R.id.pay_info_password_ps_sure_edit_v);
        typeV = findViewById(R.id.pay_info_password_type_v);
        okV = findViewById(R.id.pay_info_password_ok_v);
        attachOnClickListener(okV);
        changeV = findViewById(R.id.pay_info_password_change_v);
        attachOnClickListener(changeV);
        exitV = findViewById(R.id.pay_info_password_exit_v);
        attachOnClickListener(exitV);
        attachOnClickListener(typeV);
        mOnKeyListener = new MOnKeyListener(this);
        psEditV.setOnKeyListener(mOnKeyListener);
        psSureEditV.setOnKeyListener(mOnKeyListener);
        // The file name is a dot plus a string resource; MODE_SET writes under the same name.
        psStr = Utils.getStringFromSD(getContext(),
                "." + getContext().getString(R.string.pay_usr_info_view_ps));
        // No stored password means set mode first; otherwise the password has to be entered.
        if(!TextUtils.isEmpty(psStr)){
            switchInputMode();
        }else {
            switchSetMode();
        }
    }

    /**
     * Static nested listener that reaches the dialog through hostCls; release clears that
     * reference, after which every key is left to default handling.
     */
    private static class MOnKeyListener implements View.OnKeyListener {
        private PayInfoPasswordDialog hostCls;
        public MOnKeyListener(PayInfoPasswordDialog hostCls){
            this.hostCls = hostCls;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(hostCls == null){
                return false;
            }
            // Only key-down is handled, so each press acts once. DPAD down from the password field
            // moves to the toggle button only when the confirmation field is gone, and from the
            // confirmation field it always does; the focus request is posted to run after the
            // current key handling.
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                int vID = v.getId();
                if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){ //下键
                    if(R.id.pay_info_password_ps_edit_v == vID){
                        if(hostCls.psSureEditV.getVisibility() == View.GONE){
                            hostCls.typeV.post(()->{
                                hostCls.typeV.requestFocus();
                            });
                        }
                    }else if(R.id.pay_info_password_ps_sure_edit_v == vID){
                        hostCls.typeV.post(()->{
                            hostCls.typeV.requestFocus();
                        });
                    }
                }
            }

            // Returning false leaves the event to the default handling, including its own focus
            // search.
            return false;
        }
        public void release(){
            hostCls = null;
        }
    }
}
