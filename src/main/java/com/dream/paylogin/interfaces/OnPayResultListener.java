package com.dream.paylogin.interfaces;

/** What the account dialogs report: a message to show, or the number and password entered. */
public interface OnPayResultListener {
    void onMessage(Class cls, String msg);

    void onResult(Class cls, String numStr, String ipassword);
}
