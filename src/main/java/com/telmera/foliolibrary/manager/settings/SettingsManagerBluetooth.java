/*
 * Caches a Bluetooth status code in a lazily created singleton. getInitBluetoothStatus seeds the
 * code from SettingsUtil queries, and open registers a receiver for adapter state changes and ACL
 * connect and disconnect broadcasts. Each receiver-driven change writes the cache first and then
 * forwards the same code to the one callback. manualEnableBluetooth chooses the switch direction
 * from the code the caller passes in and stores whatever code SettingsUtil.enableBluetooth
 * returns.
 */
package com.telmera.foliolibrary.manager.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerBluetooth {
    private static final String TAG = SettingsManagerBluetooth.class.getName();

    private static SettingsManagerBluetooth mSettingManagerBluetooth;

    // 1 = off, 2 = on, 3 = headset connected
    private int mBluetoothStatus = 1;

    private BLReceiver mBlReceiver = new BLReceiver();

    public interface Callback {
        public void bluetoothChanges(int status);
    }

    private Callback mCallback;

    private SettingsManagerBluetooth() {
    }

    public static SettingsManagerBluetooth getInstance() {
        if (mSettingManagerBluetooth == null) {
            mSettingManagerBluetooth = new SettingsManagerBluetooth();
        }
        return mSettingManagerBluetooth;
    }

    public void setCallback(Callback callBack) {
        mCallback = callBack;
    }

    private void dispatchChanges(int status) {
        if (mCallback != null) {
            mCallback.bluetoothChanges(status);
        }
    }

    public int getInitBluetoothStatus() {
        // The headset check comes first, so a connected headset reports 3 even though the adapter
        // is necessarily on.
        if (SettingsUtil.isBluetoothHeadsetConnected()) {
            mBluetoothStatus = 3;
            return 3;
        } else if (SettingsUtil.isBluetoothEnabled()
                && !SettingsUtil.isBluetoothHeadsetConnected()) {
            // Reaching this branch already means no headset is connected, so only the enabled
            // check decides between 2 and 1.
            mBluetoothStatus = 2;
            return 2;
        } else {
            mBluetoothStatus = 1;
            return 1;

        }
    }

    public int getmBluetoothStatus() {
        return mBluetoothStatus;
    }

    public void setBluetoothStatus(int status) {
        LogUtil.d(TAG, "setBluetoothStatus " + status);
        mBluetoothStatus = status;
    }


    public void manualEnableBluetooth(int status) {
        LogUtil.d(TAG, "manualEnableBluetooth " + status);
        // Codes 2 and 3 both mean the adapter is on, so either one switches it off; 1 or any
        // unknown code switches it on.
        if (status == 3 ||
                status == 2) {
            // The cache takes the code returned by SettingsUtil immediately, and later receiver
            // broadcasts overwrite it.
            setBluetoothStatus(SettingsUtil.enableBluetooth(false));
        } else {
            setBluetoothStatus(SettingsUtil.enableBluetooth(true));
        }
    }


    public void open(Context context) {

        IntentFilter blFilter = new IntentFilter();
        blFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        blFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        blFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (mBlReceiver == null) {
            mBlReceiver = new BLReceiver();
        }
        context.registerReceiver(mBlReceiver, blFilter);
    }


    public void close(Context context) {
        try {
            if (mBlReceiver != null) {
                context.unregisterReceiver(mBlReceiver);
                mBlReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            mBlReceiver = null;
        }
    }


    public class BLReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which falls through to the
                // default case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        setBluetoothStatus(1);
                        dispatchChanges(1);

                        break;
                    case BluetoothAdapter.STATE_ON:
                        setBluetoothStatus(2);
                        dispatchChanges(2);
                        break;

                    // Transitional states such as STATE_TURNING_ON and STATE_TURNING_OFF, and
                    // ERROR, leave both the cache and the callback untouched.
                    default:
                        break;
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // Any ACL connection reports 3, since the device type is not checked. For example,
                // pairing a keyboard also sets the headset code.
                setBluetoothStatus(3);
                dispatchChanges(3);
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // A disconnect sets 2 even when another remote device is still connected.
                setBluetoothStatus(2);
                dispatchChanges(2);
            }

        }
    }
}
