package com.telmera.foliolibrary.config;

/**
 * Results of FolioConfiguration's loads. Each load ends in exactly one of its two calls; on
 * success the result is read through FolioConfiguration's getters.
 */
public interface LoadConfigurationInterfaces {

    void onLoadDimensionSuccess();

    void onLoadDimensionError();

    void onLoadItemSuccess();

    void onLoadItemError();

    void onLoadSettingsItemSuccess();

    void onLoadSettingsItemError();

    void onLoadThemeSuccess();

    void onLoadThemeError();
}
