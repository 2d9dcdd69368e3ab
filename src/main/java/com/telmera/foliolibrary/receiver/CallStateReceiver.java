package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.utils.LogUtil;

/**
 * Hands the call state broadcast (int extra "state", an android.telecom.Call.STATE_* value, and
 * String extra "number") to CallManager.
 */
public class CallStateReceiver extends BroadcastReceiver {
    private static final String TAG = CallStateReceiver.class.getSimpleName();
    public static final String ACTION_CALL_STATE_CHANGED = "com.bravimex.CALL_STATE_CHANGED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_NUMBER = "number";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive " + intent.getAction());
        if (ACTION_CALL_STATE_CHANGED.equals(intent.getAction())) {
            onUpdateCallStateEvent(intent.getIntExtra(EXTRA_STATE, -1), intent.getStringExtra(EXTRA_NUMBER));
        }
    }

    protected void onUpdateCallStateEvent(int state, String number) {
        CallManager.getInstance().update(state, number);
    }
}
