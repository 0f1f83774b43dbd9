package com.rendara.utils;

/** Kinds of list row event handed to an OnAdapterItemListener. */
public enum RecyclerViewAdapterItemEvent {
    CLICK,
    SELECTED,
    LONG_CLICK,
    KEYCODE
}
