/*
 * Reports whether GPS is on through a singleton with a cached flag and a static callback. open
 * registers a receiver on the application context for provider-change broadcasts. That receiver
 * asks LocationManager whether the GPS provider is enabled, stores the answer in the singleton and
 * notifies the callback. getGpsStatus combines the cache with the current location mode, and
 * initValue writes that result back. close unregisters the receiver and also clears the callback,
 * so a callback has to be set again after reopening.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.telmera.foliolibrary.utils.SettingsUtil;

public class SettingsManagerGps {
    private static final String TAG = SettingsManagerGps.class.getName();

    private static SettingsManagerGps mSettingsManagerGps;
    private boolean mGpsStatus = false;

    /**
     * The field is static so that the static nested GpsReceiver can reach it without an outer
     * instance.
     */
    private static Callback mCallback;
    public interface Callback {
        public void gpsStatusChange(boolean value);
    }

    public static SettingsManagerGps getInstance() {
        if (mSettingsManagerGps == null) {
            mSettingsManagerGps = new SettingsManagerGps();
        }
        return mSettingsManagerGps;
    }

    private GpsReceiver gpsReceiver;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean getGpsStatus(final Context context) {
        // When the cache is true, the location mode is never queried. When the cache is false and
        // the mode is LOCATION_MODE_HIGH_ACCURACY, the result is true; any other mode gives false.
        if (mGpsStatus|| SettingsUtil.getLocationMode(context) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            return true;
        }
        return false;
    }

    public void setGpsStatus(boolean isGpsOn) {
        mGpsStatus = isGpsOn;
    }

    public void manualEnableGps(Context context, boolean isGpsOn) {
        if (isGpsOn && context != null) {
            Log.d(TAG, "TurnOnGPS");
            SettingsUtil.turnGPSOn(context);
        }

        if (!isGpsOn && context != null) {
            Log.d(TAG, "TuronOffGPS");
            SettingsUtil.turnGPSOff(context);
            SettingsUtil.turnGPSOff(context);
        }
    }

    public void initValue(Context context){
        // Once the cache is true, getGpsStatus returns true without reading the mode, so initValue
        // keeps it true; only a receiver broadcast can clear it.
        setGpsStatus(getGpsStatus(context));
    }

    public void open(Context context) {
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (gpsReceiver == null) {
            gpsReceiver = new GpsReceiver();
        }
        // Using the application context for both register and unregister pairs them on the same
        // context, even when callers pass different activity contexts.
        context.getApplicationContext().registerReceiver(gpsReceiver, gpsFilter);
    }

    public void close(Context context) {
        if (gpsReceiver != null) {
            context.getApplicationContext().unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
        mCallback = null;
    }

    public static class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Gps passage
            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
                boolean gpsStatus = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
                // Because the receiver is static, it reaches the cache through getInstance, which
                // creates the singleton if none exists yet.
                getInstance().setGpsStatus(gpsStatus);
                if (mCallback != null) {
                    mCallback.gpsStatusChange(gpsStatus);
                }
            }

        }
    }
}
