package com.norvomex.hidephoto.deviceadmin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver that uninstall protection activates; while it is active the app
 * cannot be uninstalled.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
