/*
 * Switches device features and reads their state: torch, Bluetooth, Wi-Fi, airplane mode and
 * location mode. Each method fetches its own system service, adapter or content resolver per call,
 * so the methods share no state and need no call order.
 */
package com.telmera.foliolibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

/**
 * System toggles of the quick settings panel. Several need the privileges of a system app.
 */
public final class SettingsUtil {

    private SettingsUtil() {
    }

    /**
     * Switches the torch of the first camera that has a flash.
     */
    public static void enableTorch(Context context, boolean enable) {
        CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing flash characteristic (null) as no flash.
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    manager.setTorchMode(id, enable);
                    // Stops after the first match, so only one torch is switched; without any
                    // camera with a flash, nothing happens.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // A camera access failure is only logged, and the caller gets no signal of it.
            TrackingBridge.getInstance().logException(e);
        }
    }

    /**
     * A headset is a device connected on the headset or the A2DP profile.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, which gives false.
        return adapter != null
                && (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns the resulting SettingsManagerBluetooth status: 2 when on, 1 when off. If the
     * request is refused, the current state decides.
     */
    public static int enableBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // No adapter counts as off.
            return 1;
        }
        // enable() and disable() report whether the request was accepted, not that the change is
        // done.
        boolean accepted = enable ? adapter.enable() : adapter.disable();
        // For example, enable=true and accepted gives 2; enable=true refused while the adapter
        // stays off gives 1.
        return (accepted ? enable : adapter.isEnabled()) ? 2 : 1;
    }

    public static void enableWifi(Context context, boolean enable) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The boolean that setWifiEnabled returns is ignored.
        wifi.setWifiEnabled(enable);
    }

    /**
     * Writes the setting, then announces it with the boolean extra "state".
     */
    public static void enableAirplaneMode(Context context, boolean enable) {
        // The setting is written before the broadcast goes out, so receivers that read it see the
        // new value.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    public static int getLocationMode(Context context) {
        // LOCATION_MODE_OFF is the default when the setting is absent.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }

    public static void turnGPSOn(Context context) {
        // High accuracy turns on GPS and network location together.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    public static void turnGPSOff(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }
}
