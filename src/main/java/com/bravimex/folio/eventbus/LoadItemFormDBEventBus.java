package com.bravimex.folio.eventbus;

/**
 * Carries no data; the event type alone is the signal.
 */
public class LoadItemFormDBEventBus {

    public LoadItemFormDBEventBus() {

    }

}
