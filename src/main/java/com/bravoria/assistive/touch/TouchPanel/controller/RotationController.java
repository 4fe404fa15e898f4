package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Auto-rotate is the accelerometer_rotation system setting, where 1 is on and 0 is off. Writing it
 * needs write-settings permission.
 */
public class RotationController {
    private Context context;

    public RotationController(Context context) {
        this.context = context;
    }

    public boolean isAutoRotate() {
        boolean z = false;
        try {
            // A missing setting reads as off.
            if (Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") == 1) {
                z = true;
            }
            return z;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setAutoRotate(boolean enable) {
        int i;
        ContentResolver contentResolver = this.context.getContentResolver();
        String str = "accelerometer_rotation";
        if (enable) {
            i = 1;
        } else {
            i = 0;
        }
        Settings.System.putInt(contentResolver, str, i);
    }
}
