/*
 * Carries a package name that is fixed at construction and read through getPkgName. There is no
 * setter.
 */
package com.bravimex.folio.eventbus;

public class UpdateSingleNoticeEventBus {

    public UpdateSingleNoticeEventBus(String pkgName) {
        this.pkgName = pkgName;
    }

    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }
}
