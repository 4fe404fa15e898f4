/*
 * Reads and writes the system auto-rotate flag, stored as 1 for on and 0 for off.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.provider.Settings;

public class RotationController {
    private Context context;

    public RotationController(Context context) {
        this.context = context;
    }

    public boolean isAutoRotate() {
        try {
            // Any value other than 1, or a missing setting, reads as off.
            return Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setAutoRotate(boolean enable) {
        Settings.System.putInt(this.context.getContentResolver(), "accelerometer_rotation", enable ? 1 : 0);
    }
}
