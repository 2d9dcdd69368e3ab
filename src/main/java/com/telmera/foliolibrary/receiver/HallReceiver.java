package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.utils.LogUtil;

import io.reactivex.Observable;

/**
 * Decodes the hall-change broadcast: extra hall_state 0 = cover closed over the screen (Open,
 * open()), 1 = cover opened (Close, close()). The last status is kept for getHallState.
 */
public abstract class HallReceiver extends BroadcastReceiver {
    private static final String TAG = HallReceiver.class.getSimpleName();
    public static final String ACTION_HALL_CHANGE = "com.tinno.leather.action.HALL_CHANGE";
    public static final String EXTRA_HALL_STATE = "hall_state";
    private static final String PREFS_NAME = "hall_receiver";
    private static final String KEY_HALL_STATUS = "hall_status";

    public enum HallStatus {
        Open,
        Close
    }

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_HALL_CHANGE.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(EXTRA_HALL_STATE, -1);
        HallStatus status = state == 0 ? HallStatus.Open : state == 1 ? HallStatus.Close : null;
        LogUtil.d(TAG, "hall_state " + state + " -> " + status);
        if (status == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_HALL_STATUS, status.name()).apply();
        mContext = context;
        if (status == HallStatus.Open) {
            open();
        } else {
            close();
        }
    }

    /**
     * The last status received, or null before the first broadcast.
     */
    public static HallStatus getHallState(Context context) {
        String status = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_HALL_STATUS, null);
        return status == null ? null : HallStatus.valueOf(status);
    }

    protected void open() {
        LogUtil.d(TAG, "open");
    }

    protected void close() {
        LogUtil.d(TAG, "close");
    }

    protected abstract void onLaunchApp(Context context);

    protected abstract Observable<String> getLaunchApp(Context context);
}
