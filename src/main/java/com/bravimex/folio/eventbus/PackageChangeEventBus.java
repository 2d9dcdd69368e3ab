/*
 * A field-less marker posted after an app install or removal has updated the item lists.
 */
package com.bravimex.folio.eventbus;

public class PackageChangeEventBus {

    public PackageChangeEventBus() {

    }
}
