package com.rendara.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/** The device's hardware identity as the account requests carry it. */
public class Dev {

    /** brand, board and the given serials, joined by '-' */
    public static String genHardware(Context context, String[] serials) {
        StringBuilder sb = new StringBuilder(Build.BRAND).append('-').append(Build.HARDWARE);
        for (String serial : serials) {
            if (!TextUtils.isEmpty(serial)) {
                sb.append('-').append(serial);
            }
        }
        return sb.toString();
    }
}
