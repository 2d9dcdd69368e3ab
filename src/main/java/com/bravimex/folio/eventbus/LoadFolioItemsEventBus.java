/*
 * A field-less marker that the configuration helper posts from every item-load success callback.
 */
package com.bravimex.folio.eventbus;

public class LoadFolioItemsEventBus {

    public LoadFolioItemsEventBus() {

    }
}
