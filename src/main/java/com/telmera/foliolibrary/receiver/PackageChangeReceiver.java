package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.utils.LogUtil;

/**
 * Dispatches package additions and removals with the package name taken from the intent data.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private static final String TAG = PackageChangeReceiver.class.getSimpleName();
    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String pkg = intent.getData().getSchemeSpecificPart();
        // An update sends REMOVED then ADDED with EXTRA_REPLACING for the same package: the app
        // stays installed, so neither is handed on.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            onPackageAdded(pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            onPackageRemoved(pkg);
        }
    }

    protected void onPackageAdded(String pkg) {
        LogUtil.d(TAG, "onPackageAdded " + pkg);
    }

    protected void onPackageRemoved(String pkg) {
        LogUtil.d(TAG, "onPackageRemoved " + pkg);
    }
}
