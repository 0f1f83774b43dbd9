package com.rendara.data;

/** Holder of the apps related to this one; the client releases it with its own state. */
public class RelativeAppHelper {
    private static RelativeAppHelper ins;

    public static synchronized RelativeAppHelper Ins() {
        if (ins == null) {
            ins = new RelativeAppHelper();
        }
        return ins;
    }

    public void release() {
        ins = null;
    }
}
