/*
 * Carries one boolean status, read through isStatus. setStatus overwrites it and returns this, so
 * calls can be chained.
 */
package com.bravimex.folio.eventbus;

public class PlayerStatusEventBus {

    private boolean status;

    public PlayerStatusEventBus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }

    public PlayerStatusEventBus setStatus(boolean status) {
        this.status = status;
        return this;
    }
}
