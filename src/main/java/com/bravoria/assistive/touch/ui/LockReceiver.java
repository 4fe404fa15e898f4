package com.bravoria.assistive.touch.ui;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that lets the Lock action turn the screen off.
 */
public class LockReceiver extends DeviceAdminReceiver {
}
