/*
 * Holds one lazily created shared instance that forwards logged exceptions to an optional
 * ITracking callback, dropping them until setCallback has been given a non-null callback.
 */
package com.telmera.foliolibrary.manager.tracking;

public class TrackingBridge {

    private  static TrackingBridge mInstance;
    private  ITracking mCallback;

    private TrackingBridge() {
    }

    public  static TrackingBridge getInstance() {

        if (mInstance == null) {
            mInstance = new TrackingBridge();
        }

        return mInstance;
    }

    public void setCallback(ITracking callback) {
            mCallback = callback;
    }

    public void logException(Exception e) {
        if (mCallback != null) {
            mCallback.logException(e);
        }
    }
}
