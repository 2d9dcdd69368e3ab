package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.foliolibrary.manager.HallManager;

/**
 * Screen on opens the folio only while the cover is closed over the screen; screen off closes it.
 */
public abstract class ScreenReceiver extends BroadcastReceiver {
    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if (HallManager.isHallActive(context) == HallManager.HallState.On) {
                open();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            close();
        }
    }

    protected abstract void open();

    protected abstract void close();
}
