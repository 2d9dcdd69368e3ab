/*
 * Tracks the torch state in a singleton cache that is written from two places. manualEnableTorch
 * sets the cache and asks SettingsUtil to switch the torch only when the battery capacity is above
 * the threshold. A CameraManager torch callback, registered on API 23 and later, updates the cache
 * and notifies the callback on every torch-mode change, including changes made outside this class.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerTorch {
    private static final String TAG = SettingsManagerTorch.class.getName();

    private static SettingsManagerTorch mSettingManagerTorch;

    private Callback mCallback;

    private boolean mTorchStatus = false;

    /**
     * This is a battery percentage, and the comparison is strict: exactly 20 is rejected and 21
     * passes.
     */
    private static final int THRESHOLD_BATTERY_LEVEL = 20;

    public static SettingsManagerTorch getInstance() {
        if (mSettingManagerTorch == null) {
            mSettingManagerTorch = new SettingsManagerTorch();
        }
        return mSettingManagerTorch;
    }

    public void setCallback(Callback callBack) {
        mCallback = callBack;
    }

    public interface Callback {
        public void torchChanges(boolean status);
    }

    public boolean getTorchStatus() {
        return mTorchStatus;
    }

    private void setTorchStatus(boolean status) {
        mTorchStatus = status;
    }

    /**
     * When the battery check passes, the cache is updated before the hardware call. Otherwise
     * nothing is switched and the callback receives the unchanged state.
     */
    public void manualEnableTorch(Context context, boolean status) {
        if (isTorchAvailable(context)) {
            setTorchStatus(status);
            SettingsUtil.enableTorch(context, status);
        } else {
            if (mCallback != null) {
                mCallback.torchChanges(mTorchStatus);
            }
        }
    }

    private boolean isTorchAvailable(Context context) {

        BatteryManager batteryManager =
                (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percentage. If a device
        // does not support the property, the value it returns is not above 20, so the torch is
        // treated as unavailable.
        int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (currentLevel > THRESHOLD_BATTERY_LEVEL) {
            return true;
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void registerTorchCallback(Context context) {
        CameraManager manager =
                (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        manager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // CameraManager invokes this once per camera with a flash right after
                // registration, which seeds the cache, and again for each later change on any of
                // those cameras.
                super.onTorchModeChanged(cameraId, enabled);
                LogUtil.d(TAG, "onTorchModeChanged " + enabled);
                setTorchStatus(enabled);
                if (mCallback != null) {
                    mCallback.torchChanges(enabled);
                }
            }
        }, null);
    }

}
