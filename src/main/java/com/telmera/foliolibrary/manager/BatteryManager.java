package com.telmera.foliolibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmera.utils.LogUtil;

/**
 * Keeps the battery level from the sticky ACTION_BATTERY_CHANGED broadcast while open and reports
 * each new state to one callback.
 */
public class BatteryManager {
    private static final String TAG = BatteryManager.class.getSimpleName();
    private static BatteryManager sInstance;
    private final Context mContext;
    private int mLevel = -1;
    private boolean mRegistered = false;
    private IBatteryCallback mCallback;

    private BatteryManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BatteryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BatteryManager(context);
        }
        return sInstance;
    }

    public void open() {
        if (mRegistered) {
            return;
        }
        // The broadcast is sticky: the last battery state comes back at once.
        Intent sticky = mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mRegistered = true;
        if (sticky != null) {
            update(sticky);
        }
    }

    public void close() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public void setCallback(IBatteryCallback callback) {
        mCallback = callback;
    }

    /**
     * The level in percent, for example "85%"; empty until a battery state has arrived.
     */
    public String getBattery() {
        return mLevel < 0 ? "" : mLevel + "%";
    }

    private void update(Intent intent) {
        int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            mLevel = level * 100 / scale;
        }
        LogUtil.d(TAG, "battery " + mLevel);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
            if (mCallback != null)
                mCallback.onBatteryUpdate(getBattery());
        }
    };

    public interface IBatteryCallback {
        public void onBatteryUpdate(String battery);
    }
}
