/*
 * Tracks Wi-Fi as one of three FolioConstant status codes held in a singleton cache. getStatus
 * polls WifiManager. initWifiStatus, which onAttachedToWindow also runs, reads the active network
 * from ConnectivityManager and notifies the callback whenever it resolves a state. A receiver
 * registered in open handles Wi-Fi state and network state broadcasts, but notifies only when the
 * cached code actually changes. manualEnableWifi switches the radio according to the code the
 * caller passes, and close unregisters the receiver while swallowing any exception.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerWifi {
    private static final String TAG = SettingsManagerWifi.class.getName();

    private static SettingsManagerWifi mSettingManager;

    /**
     * Starts at the int default of 0 until one of getStatus, initWifiStatus or the receiver writes
     * a code.
     */
    private int mWifiStatus;

    private WifiReceiver mWifiReceiver = new WifiReceiver();

    private Callback mCallback;

    /**
     * Holds the comparison for the latest broadcast only. It is computed before setmWifiStatus, so
     * it compares the previous cached code against the new one.
     */
    private boolean wifiStatusChanged = false;

    public static SettingsManagerWifi getInstance() {
        if (mSettingManager == null) {
            mSettingManager = new SettingsManagerWifi();
        }
        return mSettingManager;
    }

    public void onAttachedToWindow(Context context) {
        initWifiStatus(context);
    }

    public interface Callback {
        public void wifiChanges(int status);
    }

    public void setCallback(Callback callBack) {
        mCallback = callBack;
    }

    public int getStatus(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            // A network id of -1 means no network is associated, so an enabled radio without an
            // association maps to the disconnected-scanning code.
            if (wifi.getConnectionInfo().getNetworkId() == -1) {
                setmWifiStatus(FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS);
                return FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS;
            } else {
                setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                return FolioConstant.TYPE_CONNECTED_WIFI_STATUS;
            }
        } else {
            setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
            return FolioConstant.TYPE_OFF_WIFI_STATUS;
        }
    }

    public int getmWifiStatus() {
        return mWifiStatus;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public SettingsManagerWifi setmWifiStatus(int wifiStatus) {
        mWifiStatus = wifiStatus;
        LogUtil.d(TAG, "setmWifiStatus " + mWifiStatus);
        return this;
    }

    public void manualEnableWifi(Context context, int currentWifistatus) {
        // Connected and scanning both mean the radio is on, so either turns it off; the off code
        // or any other value turns it on.
        if (currentWifistatus == FolioConstant.TYPE_CONNECTED_WIFI_STATUS) {
            SettingsUtil.enableWifi(context, false);
        } else if (currentWifistatus == FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS) {
            SettingsUtil.enableWifi(context, false);
        } else {
            SettingsUtil.enableWifi(context, true);
        }
    }

    public void open(Context context) {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiReceiver();
        }
        context.registerReceiver(mWifiReceiver, wifiFilter);

    }

    public void close(Context context) {
        try {
            if (mWifiReceiver != null) {
                context.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
        } catch (Exception e) {
            mWifiReceiver = null;
        }

    }

    public int initWifiStatus(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetworkInfo) {
            // An active network of another type, such as mobile, reports off even if the Wi-Fi
            // radio is enabled.
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
                if (mCallback != null) {
                    mCallback.wifiChanges(getmWifiStatus());
                }
                return FolioConstant.TYPE_OFF_WIFI_STATUS;
            } else {
                // States other than CONNECTED and DISCONNECTED, such as CONNECTING, fall through
                // to the final return without touching the cache or the callback.
                if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                    if (mCallback != null) {
                        mCallback.wifiChanges(getmWifiStatus());
                    }
                    return FolioConstant.TYPE_CONNECTED_WIFI_STATUS;
                } else if (activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    setmWifiStatus(FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS);
                    if (mCallback != null) {
                        mCallback.wifiChanges(getmWifiStatus());
                    }
                    return FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS;
                }
            }
        }

        // This is also reached when there is no active network at all. In that case the cache
        // keeps its old value and the callback does not fire.
        return FolioConstant.TYPE_OFF_WIFI_STATUS;
    }

    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are skipped, so the cache and the callback stay unchanged.
            if (intent.getExtras() == null) {
                return;
            }

            LogUtil.d(TAG, "[WifiReceiver.onReceive]");

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                // When the radio is enabled but the id is -1, nothing happens: the receiver never
                // writes the scanning code, and the cache keeps its previous value.
                if (wifi.getConnectionInfo().getNetworkId() != -1) {
                    // For example, with a cached off code a connected broadcast sets this to true
                    // and the callback fires once. Repeated network-state broadcasts for the same
                    // connection find it false and stay quiet.
                    wifiStatusChanged = (getmWifiStatus()!=FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                    setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                    if (mCallback != null && wifiStatusChanged) {
                        mCallback.wifiChanges(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                    }

                }
            } else {
                // This is skipped only when the cache already holds the off code, so the first off
                // broadcast after any other cached code notifies the callback.
                wifiStatusChanged = (getmWifiStatus()!=FolioConstant.TYPE_OFF_WIFI_STATUS);
                setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
                if (mCallback != null && wifiStatusChanged) {
                    mCallback.wifiChanges(FolioConstant.TYPE_OFF_WIFI_STATUS);
                }
            }
        }
    }

}
