/*
 * Carries an integer Bluetooth status. setStatus overwrites it and returns the same instance, so
 * calls can be chained.
 */
package com.bravimex.folio.eventbus;

public class BluetoothBusEvent {

    private int status;

    public BluetoothBusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public BluetoothBusEvent setStatus(int status) {
        this.status = status;
        return this;
    }
}
