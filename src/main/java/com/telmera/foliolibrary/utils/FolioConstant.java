package com.telmera.foliolibrary.utils;

import android.net.Uri;

public class FolioConstant {

    // Wifi status kept by SettingsManagerWifi
    public static final int TYPE_OFF_WIFI_STATUS = 0;
    public static final int TYPE_CONNECTED_WIFI_STATUS = 1;
    public static final int TYPE_DISCONNECTED_SCANNING_WIFI_STATUS = 2;

    // Providers of the weather apps: com.bravimex.weather (old schema) and com.bravimex.weather3
    public static final Uri WEATHER2_CONTENT_URI = Uri.parse("content://com.bravimex.weather/weather");

    public static final Uri WEATHER3_CONTENT_URI_CITYFLAGS = Uri.parse("content://com.bravimex.weather3/cityflags");
    public static final Uri WEATHER3_CONTENT_URI_WEATHER = Uri.parse("content://com.bravimex.weather3/weather");
    public static final Uri WEATHER3_CONTENT_URI_CITY = Uri.parse("content://com.bravimex.weather3/city");
    public static final Uri WEATHER3_CONTENT_URI_CITY_VIEW = Uri.parse("content://com.bravimex.weather3/city_view");
    public static final Uri WEATHER3_CONTENT_URI_WEATHER_NEW = Uri.parse("content://com.bravimex.weather3/weather_new");

    private FolioConstant() {
    }
}
