/*
 * Names of tracking events, and of the bundle keys and values sent with them, grouped by panel
 * (music, camera, call, quick settings, notification) and by settings screen.
 */
package com.bravimex.folio.utils;

public class ConstantTracking {

    public static final String MUSIC_EVENT = "panel_music";
    public static final String MUSIC_BUNDLE_PARAM_PREV = "prev";
    public static final String MUSIC_BUNDLE_PARAM_PLAY = "play";
    public static final String MUSIC_BUNDLE_PARAM_PAUSE = "pause";
    public static final String MUSIC_BUNDLE_PARAM_NEXT = "next";

    public static final String CAMERA_EVENT = "panel_camera";
    public static final String CAMERA_BUNDLE_PARAM_TAKE_PICTURE = "take_picture";

    public static final String CALL_EVENT = "panel_call";
    public static final String CALL_BUNDLE_PARAM_MUTE = "mute";
    public static final String CALL_BUNDLE_PARAM_HANGUP = "hangup";
    public static final String CALL_BUNDLE_PARAM_SPEAKER = "speaker";
    public static final String CALL_BUNDLE_PARAM_ANSWER = "answer";

    public static final String QUICK_SETTINGS_EVENT = "panel_quick_settings";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_BLUETOOTH = "bluetooth";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_AIRPLANE = "airplane";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_WIFI = "wifi";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_TORCH = "torch";

    public static final String NOTIFICATION_EVENT = "panel_notification";
    public static final String NOTIFICATION_BUNDLE_PARAM_PKG = "package_name";

    public static final String ACTION = "action";


    /**
     * Customization has an event name but no parameter constants of its own.
     */
    public static final String CUSTOMIZATION_EVENT = "panel_customization";

    /**
     * Settings events; FOLIO_STATUS_PARAM and THEME_PARAM below are named after the status and
     * theme events.
     */
    public static final String FOLIO_SCREEN_EVENT = "settings_screen_folio";
    public static final String FOLIO_STATUS_EVENT = "settings_change_status";
    public static final String THEME_EVENT = "settings_change_theme";
    public static final String SCREEN_ON_OFF_EVENT = "screen_on_to_off";
    public static final String OPEN_FOLIO_EVENT = "open_folio";

    public static final String FOLIO_STATUS_PARAM = "status";
    public static final String THEME_PARAM = "theme";

    /**
     * HAS_INTERACTION and CALL_BUNDLE_PARAM_HAS_INTERACTION hold the same string, so they cannot
     * be told apart by value.
     */
    public static final String HAS_INTERACTION = "has_interaction";
    public static final String CALL_BUNDLE_PARAM_HAS_INTERACTION = "has_interaction";

    /**
     * These three constants have no event prefix of their own.
     */
    public static final String FROM_HALL_STATE = "from_hall_state";
    public static final String SCREEN_ON_FROM_HALL_STATE = "screen_on_from_hall_state";
    public static final String SCREEN_ON_FROM_CLOSE_FOLIO = "screen_on_folio_close";

}
