/*
 * Carries a package name string set at construction. setPkgName replaces it and returns the same
 * instance, so calls can be chained.
 */
package com.bravimex.folio.eventbus;

public class FolioItemClickedEventBus {

    private String pkgName;

    public FolioItemClickedEventBus(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public FolioItemClickedEventBus setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }
}
