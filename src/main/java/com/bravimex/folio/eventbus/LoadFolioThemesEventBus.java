/*
 * A field-less marker posted only after a non-empty theme list and the active theme are stored.
 */
package com.bravimex.folio.eventbus;

public class LoadFolioThemesEventBus {

    public LoadFolioThemesEventBus() {

    }
}
