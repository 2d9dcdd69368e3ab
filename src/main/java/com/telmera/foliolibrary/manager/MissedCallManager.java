/*
 * Tracks the number of unread missed calls in the call log and tells an IMissedCallback when that
 * number changes. One process-wide instance is created from the context first passed to
 * getInstance. open registers a content observer on the call log and close removes it. On each
 * observer notification the log is queried and counted again, and the result is compared with the
 * count kept from the previous notification. The callback only fires on a difference, and only if
 * setCallback was called beforehand.
 */
package com.telmera.foliolibrary.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;

public class MissedCallManager {
    private static final String TAG = MissedCallManager.class.getName();
    private static MissedCallManager sMissedCallManager = null;
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Count seen at the previous notification; it starts at 0, so a first notification that also
     * counts 0 reports nothing.
     */
    private int mMissedCall = 0;
    private IMissedCallback mCallback;

    private MissedCallManager(Context context){
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Not synchronized, and any later context argument is ignored once the instance exists.
     */
    public static MissedCallManager getInstance(Context context) {
        if (sMissedCallManager == null) {
            sMissedCallManager = new MissedCallManager(context);
        }
        return sMissedCallManager;
    }

    public void open() {
        try {
            // Passing true also reports changes to individual call rows below the calls URI, not
            // only to the URI itself.
            mResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mMissCallObserver);
            LogUtil.d(TAG, "[open]instantiation, register MissCallObserver~~~");
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    public void close () {
        try {
            mResolver.unregisterContentObserver(mMissCallObserver);
            LogUtil.d(TAG, "[close]unregister MissCallObserver~~~");
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    public void setCallback(IMissedCallback callback) {
        mCallback = callback;
    }

    public int getMissedCall() {
        int missedCall = 0;
        Cursor c = null;
        try {
            String[] head = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE};
            // Selects only rows of the missed type whose read flag is still 0, so calls marked as
            // read stop counting.
            String where = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.IS_READ + " = 0";
            c = mResolver.query(CallLog.Calls.CONTENT_URI, head, where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (c != null) {
                // The count is the number of rows; the projected columns are never read.
                while (c.moveToNext()) {
                    missedCall++;
                }
            }
        } catch (Exception e) {
            // A failed query returns 0, and a failure during iteration returns the rows counted so
            // far.
            TrackingBridge.getInstance().logException(e);
        } finally {
            if (c != null)
                c.close();
        }
        return missedCall;
    }

    /**
     * Handler() binds to the looper of the thread that constructs the manager, and onChange runs
     * on that thread.
     */
    private ContentObserver mMissCallObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            int missedCall = getMissedCall();
            LogUtil.d(TAG, "nthpower[MissCallObserver.onChange]missed: " + missedCall
                    + "  mMissedCall: " + mMissedCall);
            // For example, a stored count of 2 and a new count of 3 calls back with 3; a new count
            // of 2 calls nothing, but the stored value is still refreshed.
            if (mCallback != null && mMissedCall != missedCall)
                mCallback.onMissedCallUpdate(missedCall);
            // store for next check
            mMissedCall = missedCall;
        }
    };
    public interface IMissedCallback {
        public void onMissedCallUpdate(int missedCall);
    }
}
