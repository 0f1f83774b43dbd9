/*
 * Stand-in for android-opencc (not served): the conversions that the app asks for.
 */
package com.zqc.opencc.android.lib;

public enum ConversionType {
    /** Simplified to Traditional Chinese (Taiwan) */
    S2TW,
    /** Traditional to Simplified Chinese */
    T2S
}
