/*
 * Carries a title string. setTitle replaces it and returns the same instance, so calls can be
 * chained.
 */
package com.bravimex.folio.eventbus;

public class PlayerTitleEventBus {

    private String title;

    public PlayerTitleEventBus(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public PlayerTitleEventBus setTitle(String title) {
        this.title = title;
        return this;
    }

}
