package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

/** Kinds of network interface, by name prefix, with the preferred interface of each. */
public enum NetType {
    ETH("eth"),
    WIFI("wlan");

    /** the MAC that stands in for the device's own, e.g. a device registered in a batch */
    private static String defaultMac;
    private final String prefix;

    NetType(String prefix) {
        this.prefix = prefix;
    }

    public String bestHWName() {
        return prefix + "0";
    }

    public static boolean checkIsNetTypePrefix(NetType type, String name) {
        return !TextUtils.isEmpty(name) && name.startsWith(type.prefix);
    }

    public static boolean checkIsNetTypeBestHWName(NetType type, String name) {
        return type.bestHWName().equals(name);
    }

    public static void setDefaultMac(String mac) {
        defaultMac = mac;
    }

    /**
     * The default MAC when one is set, else the first valid MAC that a reader of this type finds;
     * "" when none does.
     */
    public String getMac(Context context) {
        if (!TextUtils.isEmpty(defaultMac)) {
            return defaultMac;
        }
        for (MacGenType genType : MacGenType.values()) {
            if (genType.getNetType() == this) {
                String mac = genType.getMac(context);
                if (MacGenType.verifyMac(mac)) {
                    return mac;
                }
            }
        }
        return "";
    }
}
