package com.telmera.foliolibrary.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import com.telmera.foliolibrary.receiver.AdminReceiver;
import com.telmera.utils.LogUtil;


/**
 * Wakes the screen, or switches it off through the app's device admin (AdminReceiver).
 */
public class DeviceAdminUtil {
    private static final String TAG = DeviceAdminUtil.class.getSimpleName();
    /**
     * The wake lock only wakes the screen; it is then left to the normal screen timeout.
     */
    private static final long WAKE_LOCK_TIMEOUT = 1000;
    private static DeviceAdminUtil sInstance;
    private final Context mContext;

    private DeviceAdminUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DeviceAdminUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceAdminUtil(context);
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public void turnOnScreen() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    /**
     * Locks the screen only while the app's device admin is active.
     */
    public void turnOffScreen() {
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(new ComponentName(mContext, AdminReceiver.class))) {
            dpm.lockNow();
        } else {
            LogUtil.d(TAG, "turnOffScreen: device admin not active");
        }
    }
}
