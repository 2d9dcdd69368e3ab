package com.telmera.foliolibrary.manager.tracking;

/**
 * Exception sink that TrackingBridge forwards to.
 */
public interface ITracking {
    void logException(Exception e);
}
