package com.rendara.listeners;

import android.view.KeyEvent;
import android.view.View;

/** Events of a list row: click, selection, long press and key. */
public interface OnAdapterItemListener {
    void onItemClick(View v, int position);

    void onItemSelected(View v, int position);

    void onItemLongClick(View v, int position);

    void onItemKeyCode(View v, int keyCode, KeyEvent event, int position);
}
