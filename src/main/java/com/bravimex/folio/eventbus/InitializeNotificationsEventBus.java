/*
 * An event carrying one boolean, which is set only through the constructor.
 */
package com.bravimex.folio.eventbus;

public class InitializeNotificationsEventBus {

    private boolean status;

    public InitializeNotificationsEventBus(boolean status) {
        this.status = status;
    }
}
