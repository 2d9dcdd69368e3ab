/*
 * A field-less marker posted after the configuration helper has stored the settings items.
 */
package com.bravimex.folio.eventbus;

public class LoadFolioSettingsItemsEventBus {

    public LoadFolioSettingsItemsEventBus() {

    }
}
