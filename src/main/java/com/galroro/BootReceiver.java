package com.galroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.PlayerSettings;

/** starts the TV screen when the device has started, if "Start with the device" is on */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && PlayerSettings.getInstance().isAutoStart()) {
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
