package com.telmera.foliolibrary.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Telephony;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;

/**
 * Watches the SMS store while open and reports the number of unread received messages to one
 * callback.
 */
public class MmsManager {
    private static final String TAG = MmsManager.class.getSimpleName();
    private static MmsManager sInstance;
    private final ContentResolver mResolver;
    private IMmsCallback mCallback;

    private MmsManager(Context context) {
        mResolver = context.getContentResolver();
    }

    public static MmsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MmsManager(context);
        }
        return sInstance;
    }

    public void open() {
        mResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true, mObserver);
    }

    public void close() {
        mResolver.unregisterContentObserver(mObserver);
    }

    public void setCallback(IMmsCallback callback) {
        mCallback = callback;
    }

    private int countUnread() {
        Cursor c = null;
        try {
            c = mResolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{Telephony.Sms._ID},
                    Telephony.Sms.READ + " = ?", new String[]{"0"}, null);
            return c != null ? c.getCount() : 0;
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int unread = countUnread();
            LogUtil.d(TAG, "unread sms " + unread);
            if (mCallback != null)
                mCallback.onMmsUpdate(unread);
        }
    };

    public interface IMmsCallback {
        public void onMmsUpdate(int unread);
    }
}
