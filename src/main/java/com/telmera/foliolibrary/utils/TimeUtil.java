package com.telmera.foliolibrary.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * Formats a call duration as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String elapsedTimer(long elapsedMillis) {
        long totalSeconds = elapsedMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
