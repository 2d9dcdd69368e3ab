/*
 * Carries an integer position. setPos overwrites it and returns this, so calls can be chained.
 */
package com.bravimex.folio.eventbus;

public class ViewPagerChangeItemEventBus {

    int pos;

    public ViewPagerChangeItemEventBus(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public ViewPagerChangeItemEventBus setPos(int pos) {
        this.pos = pos;
        return this;
    }

}
