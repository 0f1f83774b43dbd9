package com.dream.paylogin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

/** Permission checks that also record each answer. */
public class PermUtils {

    /** records in permMap whether each permission is granted; true when all are */
    public static boolean hasPermissions(Context context, ArrayMap<String, Boolean> permMap, String... perms) {
        boolean all = true;
        for (String perm : perms) {
            boolean granted = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
            permMap.put(perm, granted);
            all &= granted;
        }
        return all;
    }
}
