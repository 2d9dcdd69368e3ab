package com.telmera.foliolibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the current time for the clock and calendar tiles; while open it follows the minute
 * ticks and time or time-zone changes and reports each to one callback.
 */
public class DateTimeManager {
    private static DateTimeManager sInstance;
    private static Calendar sNow = Calendar.getInstance();
    private static boolean s24Hour = true;
    private final Context mContext;
    private boolean mRegistered = false;
    private IDateTimeCallback mCallback;

    private DateTimeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DateTimeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DateTimeManager(context);
        }
        return sInstance;
    }

    public void open() {
        refresh();
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
    }

    public void close() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public void setCallback(IDateTimeCallback callback) {
        mCallback = callback;
    }

    /**
     * Two digits, in the device's 12 or 24 hour setting.
     */
    public static String getHour() {
        int hour = s24Hour ? sNow.get(Calendar.HOUR_OF_DAY) : sNow.get(Calendar.HOUR);
        if (!s24Hour && hour == 0) {
            hour = 12;
        }
        return String.format(Locale.US, "%02d", hour);
    }

    public static String getMinute() {
        return String.format(Locale.US, "%02d", sNow.get(Calendar.MINUTE));
    }

    public static int getDayOfMonth() {
        return sNow.get(Calendar.DAY_OF_MONTH);
    }

    private void refresh() {
        sNow = Calendar.getInstance();
        s24Hour = DateFormat.is24HourFormat(mContext);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
            if (mCallback != null)
                mCallback.onDateTimeUpdate();
        }
    };

    public interface IDateTimeCallback {
        public void onDateTimeUpdate();
    }
}
