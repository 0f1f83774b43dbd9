/*
 * Shows a short toast centred on the screen. On the main thread it shows at once; from any other
 * thread the same Runnable is posted to the main looper, because a toast must be shown from a
 * looper thread.
 */
package com.dream.paylogin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Short messages in the middle of the screen, from any thread. */
public class MsgUtils {

    public static void showToastNormalCenter(Context context, String msg) {
        Runnable show = () -> {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
