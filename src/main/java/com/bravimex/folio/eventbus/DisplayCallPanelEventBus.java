/*
 * Carries one boolean that is set at construction, is read through isDisplay and has no setter.
 */
package com.bravimex.folio.eventbus;

public class DisplayCallPanelEventBus {

    private boolean display;

    public DisplayCallPanelEventBus(boolean display) {
        this.display = display;
    }

    public boolean isDisplay() {
        return display;
    }
}
