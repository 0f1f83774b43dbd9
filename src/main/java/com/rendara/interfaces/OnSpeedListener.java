package com.rendara.interfaces;

/** Receives the download speed text, e.g. "120KB/S". */
public interface OnSpeedListener {
    void onSpeed(String speed);
}
