package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.telecom.TelecomManager;

import com.telmera.utils.LogUtil;

/**
 * Hangs up and answers the current call through TelecomManager.
 */
public class TelephonyReflect {
    private static final String TAG = TelephonyReflect.class.getSimpleName();
    private static TelephonyReflect sInstance;
    private final TelecomManager mTelecomManager;

    private TelephonyReflect(Context context) {
        mTelecomManager = (TelecomManager) context.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
    }

    public static TelephonyReflect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TelephonyReflect(context);
        }
        return sInstance;
    }

    public void endCall() {
        boolean ended = mTelecomManager.endCall();
        LogUtil.d(TAG, "endCall " + ended);
    }

    public void answerRingingCall() {
        LogUtil.d(TAG, "answerRingingCall");
        mTelecomManager.acceptRingingCall();
    }
}
