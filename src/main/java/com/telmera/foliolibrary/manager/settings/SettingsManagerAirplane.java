/*
 * Caches the airplane-mode flag in a lazily created singleton. initPlaneStatus seeds the flag from
 * the system setting, and open registers a receiver whose broadcasts update it and notify the
 * single registered callback. manualEnablePlaneMode only asks SettingsUtil to switch the mode, so
 * the cache follows once the broadcast arrives. close unregisters and drops the receiver, so a
 * later open builds a fresh one.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.telmera.foliolibrary.utils.SettingsUtil;

public class SettingsManagerAirplane{
    private static final String TAG = SettingsManagerAirplane.class.getName();

    private static SettingsManagerAirplane mSettingsManagerAirplane;

    public static SettingsManagerAirplane getInstance() {
        if (mSettingsManagerAirplane == null) {
            mSettingsManagerAirplane = new SettingsManagerAirplane();
        }
        return mSettingsManagerAirplane;
    }

    private boolean mPlaneStatus = false;

    private PlaneReceiver mPlaneReceiver = new PlaneReceiver();
    public interface Callback {
        public void planeChanges(boolean plane);
    }

    private Callback mCallback;

    public void setCallback(Callback callBack) {
        mCallback = callBack;
    }

    public void initPlaneStatus(Context context) {
        // The setting is read with a default of 0, which counts as off; any non-zero value counts
        // as on.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
            setPlaneStatus(false);
        } else {
            setPlaneStatus(true);
        }
    }

    public boolean getPlaneStatus() {
        return mPlaneStatus;
    }

    private void setPlaneStatus(boolean status) {
        mPlaneStatus = status;
    }

    public void manualEnablePlaneMode(Context context, boolean status) {
        SettingsUtil.enableAirplaneMode(context, status);
    }

    public void open(Context context) {

        IntentFilter planeFilter = new IntentFilter();
        planeFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // close sets the field to null, so this recreates the receiver when open follows a close.
        if (mPlaneReceiver == null) {
            mPlaneReceiver = new PlaneReceiver();
        }
        context.registerReceiver(mPlaneReceiver, planeFilter);
    }


    public void close(Context context) {
        if (mPlaneReceiver != null) {
            context.unregisterReceiver(mPlaneReceiver);
            mPlaneReceiver = null;
        }
    }

    public class PlaneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored, which leaves the cached flag unchanged.
            if (intent.getExtras() == null) {
                return;
            }
            boolean status = false;
            // A missing "state" extra is read as false, meaning off.
            status = intent.getBooleanExtra("state", false);
            // The callback runs before the cache is updated, so a callback that calls
            // getPlaneStatus still sees the previous value.
            if (mCallback != null) {
                mCallback.planeChanges(status);
            }
            setPlaneStatus(status);
        }
    }
}
