/*
 * Variant of the full-screen service whose tracking hooks start TrackingHelper, flag a hall state
 * change, and stop tracking with false when the service is destroyed.
 */
package com.bravimex.folio.service;

import com.bravimex.folio.helper.TrackingHelper;

public class FullScreenServiceNoTracking extends FullScreenService{

    @Override
    protected void startTracking() {
        super.startTracking();
        TrackingHelper.getInstance().startTracking();
        TrackingHelper.getInstance().setHallStateChange(true);
    }

    @Override
    protected void stopTracking() {
        super.stopTracking();
        TrackingHelper.getInstance().stopTracking(false);
    }
}
