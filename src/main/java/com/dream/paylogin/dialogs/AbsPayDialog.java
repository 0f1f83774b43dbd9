/*
 * Base dialog that broadcasts results and messages to registered OnPayResultListener objects and
 * routes clicks on attached views to an overridable onClick. The listener list and the click
 * listener are created in onCreate and dropped in onStop, so registration only takes effect
 * between those two calls. Subclasses attach their views with attachOnClickListener and report
 * through notifyData and notifyMessage.
 */
package com.dream.paylogin.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.dream.paylogin.interfaces.OnPayResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AbsPayDialog extends Dialog {
    public static final int STATE_OK = 0;
    public static final int STATE_ERR = 1;
    public static final int STATE_LOCKED = 2;

    private MOnClickListener mOnClickListener;

    private List<OnPayResultListener> listeners;

    /**
     * At least eight digits with no leading zero: "12345678" matches, "01234567" and "1234567" do
     * not.
     */
    public final Pattern cardIdPattern = Pattern.compile("^[1-9][0-9]{7,}$");
    /**
     * Six to nine digits with no leading zero: "123456" matches, "12345" and "1234567890" do not.
     */
    public final Pattern cardPsPattern = Pattern.compile("^[1-9][0-9]{5,8}$");

    public AbsPayDialog(Context context) {
        super(context);
    }

    public AbsPayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AbsPayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A dialog built with a theme gets its context wrapped in a ContextThemeWrapper; one layer is
     * unwrapped here so the click listener can cast the result to the Activity that created the
     * dialog.
     */
    public Context getDialogContext() {
        Context context = getContext();
        return context instanceof ContextThemeWrapper
                ? ((ContextThemeWrapper) context).getBaseContext()
                : context;
    }

    /**
     * Passes the concrete subclass, so listeners can tell which dialog produced the key and value.
     */
    protected void notifyData(String key, String value) {
        // a copy: a listener may dismiss this dialog, which clears the list
        for (OnPayResultListener listener : new ArrayList<>(listeners)) {
            listener.onResult(this.getClass(), key, value);
        }
    }

    protected void notifyMessage(String msg) {
        // a copy: a listener may dismiss this dialog, which clears the list
        for (OnPayResultListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(this.getClass(), msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners = new ArrayList<>();
        mOnClickListener = new MOnClickListener(this);
    }

    public void attachOnClickListener(View view) {
        view.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }

        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
    }

    /**
     * Ignores null, listeners already present, and calls made before onCreate or after onStop,
     * when the list is null.
     */
    public void regListener(OnPayResultListener listener) {
        if (null == listeners || null == listener || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void unregListener(OnPayResultListener listener) {
        if (null == listeners || null == listener) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Hook for subclasses that receives every click on a view attached with attachOnClickListener,
     * with the dialog's unwrapped context as the activity.
     */
    public void onClick(Activity activity, View view) {

    }

    public void reset() {

    }

    /**
     * Holds the dialog through a field that onStop clears via release; after that, clicks are
     * ignored.
     */
    private static class MOnClickListener implements View.OnClickListener {
        private AbsPayDialog hostCls;

        public MOnClickListener(AbsPayDialog hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View view) {
            if (null != hostCls) {
                hostCls.onClick((Activity) hostCls.getDialogContext(), view);
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
