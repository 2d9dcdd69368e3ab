/*
 * Keeps the folio configuration in step with package installs and removals. After the base
 * receiver handles each event, the package name goes to the configuration singleton, together with
 * the receiver's context for additions.
 */
package com.bravimex.folio.receiver;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.receiver.PackageChangeReceiver;

public class FolioPackageChangeReceiver extends PackageChangeReceiver {

    @Override
    protected void onPackageRemoved(String app_name) {
        super.onPackageRemoved(app_name);
        FolioConfigurationHelper.getmInstance().onPackageRemoved(app_name);
    }

    @Override
    protected void onPackageAdded(String app_name) {
        super.onPackageAdded(app_name);
        FolioConfigurationHelper.getmInstance().onPackageAdded(mContext, app_name);
    }
}
