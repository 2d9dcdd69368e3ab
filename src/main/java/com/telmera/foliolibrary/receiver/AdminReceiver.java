package com.telmera.foliolibrary.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin (force-lock policy), through which DeviceAdminUtil switches the screen off.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
