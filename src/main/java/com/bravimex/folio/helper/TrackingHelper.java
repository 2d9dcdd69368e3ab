package com.bravimex.folio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telmera.foliolibrary.manager.tracking.ITracking;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import static com.bravimex.folio.utils.ConstantTracking.*;

/**
 * The app's tracking calls, logged through TrackingUtils with the names of ConstantTracking. A panel event
 * marks one visit of that panel, an action event one use of it. A session is one screen-on period of the
 * overlay (startTracking .. stopTracking) and is logged as SCREEN_ON_OFF_EVENT when it ends.
 */
public class TrackingHelper implements ITracking {

    private static final String TAG = TrackingHelper.class.getSimpleName();
    private static TrackingHelper mInstance;

    // session flags
    private boolean mHallStateChange;
    private boolean mManuallyScreenOn;
    private boolean mCallPanel;
    private boolean mHasInteraction;
    // an action on the call panel since it was shown
    private boolean mCallInteraction;

    private TrackingHelper() {
    }

    public static TrackingHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingHelper();
        }
        return mInstance;
    }

    public void init() {
        TrackingBridge.getInstance().setCallback(this);
    }

    /** The settings that shape the folio's use: master switch, and whether closing the cover turns the screen on. */
    public void sendUserProperty(Context context) {
        SharedPreferences sp = context.getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        TrackingUtils.getInstance().setUserProperty(FOLIO_STATUS_PARAM,
                String.valueOf(sp.getBoolean("folio_status", false)));
        TrackingUtils.getInstance().setUserProperty(SCREEN_ON_FROM_HALL_STATE,
                String.valueOf(!sp.getBoolean("folio_battery_opti", false)));
    }

    @Override
    public void logException(Exception e) {
        TrackingUtils.getInstance().logException(e);
    }

    public void startTracking() {
        // the hall flags are set around the service start by the receivers, so only the interaction resets here
        mHasInteraction = false;
    }

    /** The session came from a hall change (cover closed). */
    public void setHallStateChange(boolean hallStateChange) {
        mHallStateChange = hallStateChange;
    }

    /** The app itself turned the screen on when the cover closed. */
    public void setManuallyScreenOn(boolean manuallyScreenOn) {
        mManuallyScreenOn = manuallyScreenOn;
    }

    /** The call panel is shown in this session. */
    public void setCallPanel(boolean callPanel) {
        mCallPanel = callPanel;
        mCallInteraction = false;
    }

    /** @param screenOnFolioClosed the session began with the screen turned on while the cover was closed */
    public void stopTracking(boolean screenOnFolioClosed) {
        log(SCREEN_ON_OFF_EVENT, FROM_HALL_STATE, mHallStateChange, SCREEN_ON_FROM_HALL_STATE, mManuallyScreenOn,
                SCREEN_ON_FROM_CLOSE_FOLIO, screenOnFolioClosed, HAS_INTERACTION, mHasInteraction,
                CALL_EVENT, mCallPanel);
        mHallStateChange = false;
        mManuallyScreenOn = false;
        mCallPanel = false;
        mHasInteraction = false;
    }

    public void logCallEvent() {
        log(CALL_EVENT, CALL_BUNDLE_PARAM_HAS_INTERACTION, mCallInteraction);
    }

    public void logCallAction(String action) {
        mCallInteraction = true;
        logAction(CALL_EVENT, ACTION, action);
    }

    public void logNotificationEvent() {
        log(NOTIFICATION_EVENT);
    }

    public void logNotificationAction(String pkg) {
        logAction(NOTIFICATION_EVENT, NOTIFICATION_BUNDLE_PARAM_PKG, pkg);
    }

    public void logQuickSettingsEvent() {
        log(QUICK_SETTINGS_EVENT);
    }

    public void logQuickSettingsAction(String action) {
        logAction(QUICK_SETTINGS_EVENT, ACTION, action);
    }

    public void logMusicEvent() {
        log(MUSIC_EVENT);
    }

    public void logMusicAction(String action) {
        logAction(MUSIC_EVENT, ACTION, action);
    }

    public void logCameraEvent() {
        log(CAMERA_EVENT);
    }

    public void logCameraAction() {
        logAction(CAMERA_EVENT, ACTION, CAMERA_BUNDLE_PARAM_TAKE_PICTURE);
    }

    public void logCustomizationEvent() {
        log(CUSTOMIZATION_EVENT);
    }

    public void logCustomizationAction() {
        logAction(CUSTOMIZATION_EVENT, HAS_INTERACTION, true);
    }

    public void logEventFolioStatus(boolean status) {
        log(FOLIO_STATUS_EVENT, FOLIO_STATUS_PARAM, status);
    }

    /** The battery switch: on, closing the cover leaves the screen off. */
    public void logEventFlagCloseFolioStatus(boolean batteryOpti) {
        log(FOLIO_STATUS_EVENT, SCREEN_ON_FROM_HALL_STATE, !batteryOpti);
    }

    public void logEventChangeTheme(String theme) {
        log(THEME_EVENT, THEME_PARAM, theme);
    }

    public void logScreenView(Activity activity, String screenName) {
        TrackingUtils.getInstance().setCurrentScreen(activity, screenName);
        log(FOLIO_SCREEN_EVENT);
    }

    public void logEventOpenFolio() {
        log(OPEN_FOLIO_EVENT);
    }

    private void logAction(String event, String key, Object value) {
        mHasInteraction = true;
        log(event, key, value);
    }

    /** Logs event with the given key, value pairs, as strings (analytics keeps no booleans). */
    private void log(String event, Object... keyValues) {
        Bundle params = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.putString((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        LogUtil.d(TAG, "log " + event + " " + params);
        TrackingUtils.getInstance().logEvent(event, params);
    }
}
