package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's services once the device has booted.
 */
public abstract class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startServices(context, intent);
        }
    }

    protected abstract void startServices(Context context, Intent intent);
}
