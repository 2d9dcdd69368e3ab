/*
 * Variant of the full-screen service that starts TrackingHelper with the overlay and stops it with
 * true on destroy, without flagging a hall state change.
 */
package com.bravimex.folio.service;

import com.bravimex.folio.helper.TrackingHelper;

public class FullScreenServiceWithTracking extends FullScreenService{

    @Override
    protected void startTracking() {
        super.startTracking();
        TrackingHelper.getInstance().startTracking();
    }

    @Override
    protected void stopTracking() {
        super.stopTracking();
        TrackingHelper.getInstance().stopTracking(true);
    }
}
