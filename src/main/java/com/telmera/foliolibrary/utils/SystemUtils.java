package com.telmera.foliolibrary.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;

import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;

/**
 * System helpers. The instance holds the notification listener component, which is what reading
 * the active media sessions needs.
 */
public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static SystemUtils sInstance;
    private static ComponentName sListener;

    private SystemUtils(String listenerComponent) {
        sListener = ComponentName.unflattenFromString(listenerComponent);
    }

    /**
     * The second argument names no component here; the package is the listener's own.
     */
    public static SystemUtils getInstance(String listenerComponent, String unused, String packageName) {
        if (sInstance == null) {
            sInstance = new SystemUtils(listenerComponent);
        }
        return sInstance;
    }

    /**
     * Grants the notification listener its access when it is missing (needs
     * WRITE_SECURE_SETTINGS, which a system app holds).
     */
    public void init(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        String listener = sListener.flattenToString();
        if (enabled != null && enabled.contains(listener)) {
            return;
        }
        try {
            Settings.Secure.putString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS,
                    enabled == null || enabled.isEmpty() ? listener : enabled + ":" + listener);
        } catch (SecurityException e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    /**
     * Ends the process; false leaves it running.
     */
    public static void killApp(boolean kill) {
        LogUtil.d(TAG, "killApp " + kill);
        if (kill) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * True when a whitelisted player has a media session with a track.
     */
    public static boolean isPlayerActive(Context context) {
        return getPlayer(context) != null;
    }

    public static boolean isPlaying(Context context) {
        MediaController player = getPlayer(context);
        return player != null && player.getPlaybackState() != null
                && player.getPlaybackState().getState() == PlaybackState.STATE_PLAYING;
    }

    public static String getPkgNameDefaultSms(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static MediaController getPlayer(Context context) {
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            for (MediaController controller : manager.getActiveSessions(sListener)) {
                if (controller.getMetadata() != null && PlayerParserHelper.getInstance().isAllowedApp(controller)) {
                    return controller;
                }
            }
        } catch (SecurityException e) {
            // Without notification access the sessions cannot be read.
            LogUtil.d(TAG, "no access to media sessions");
        }
        return null;
    }
}
