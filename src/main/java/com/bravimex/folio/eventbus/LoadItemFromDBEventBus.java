/*
 * An empty marker event with no data, so its type alone is the signal.
 */
package com.bravimex.folio.eventbus;

public class LoadItemFromDBEventBus {

    public LoadItemFromDBEventBus() {

    }

}
