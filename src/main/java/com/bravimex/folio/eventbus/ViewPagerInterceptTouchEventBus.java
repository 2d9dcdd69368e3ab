/*
 * Carries a swipe flag read through isSwipe. setSwipe overwrites the flag and returns this, so
 * calls can be chained.
 */
package com.bravimex.folio.eventbus;

public class ViewPagerInterceptTouchEventBus {

    private boolean isSwipe;

    public ViewPagerInterceptTouchEventBus(boolean isSwipe) {
        this.isSwipe = isSwipe;
    }

    public boolean isSwipe() {
        return isSwipe;
    }

    public ViewPagerInterceptTouchEventBus setSwipe(boolean swipe) {
        isSwipe = swipe;
        return this;
    }

}
