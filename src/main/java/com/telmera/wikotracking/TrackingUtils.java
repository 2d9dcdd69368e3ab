package com.telmera.wikotracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Tracking entry point of the library: Firebase Analytics, and the Remote Config sampling that decides whether
 * analytics collects at all. Events reach analytics only once the user has consented (setHasEnabled).
 */
public class TrackingUtils {

    private static final String TAG = TrackingUtils.class.getSimpleName();

    static boolean mIsDebug = false;
    static FirebaseAnalytics mFirebaseAnalytics;
    private static TrackingUtils mInstance;

    private TrackingUtils() {
    }

    public static TrackingUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingUtils();
        }
        return mInstance;
    }

    /**
     * Collection stays off until consent is known; remote config starts from the XML defaults and orders
     * its fetch jobs.
     */
    public void init(Context context) {
        FirebaseApp.initializeApp(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        RemoteConfig.getInstance(context).initRemote();
    }

    public void setDebugMode(boolean debug) {
        mIsDebug = debug;
    }

    /**
     * Records the user's consent. With it, the sampling draw (ratio from remote config) decides whether
     * analytics collects; without it, collection is off.
     */
    public void setHasEnabled(boolean enabled) {
        RemoteConfig.isEnabled = enabled;
        if (enabled) {
            RemoteConfig.startStrategy();
        } else {
            RemoteConfig.setFirebaseEventActivated(false);
        }
    }

    public static boolean isFirebaseEnabled() {
        return RemoteConfig.isEnabled;
    }

    /** No crash-reporting service here: the exception goes to the log. */
    public void logException(Exception e) {
        Log.e(TAG, "logException", e);
    }

    public void logEvent(String name, Bundle params) {
        if (isFirebaseEnabled()) {
            mFirebaseAnalytics.logEvent(name, params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (isFirebaseEnabled()) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }
    }

    public void setCurrentScreen(Activity activity, String screenName) {
        if (isFirebaseEnabled()) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
        }
    }
}
