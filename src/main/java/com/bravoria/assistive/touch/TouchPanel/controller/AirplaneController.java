/*
 * Reads the airplane-mode flag and opens the system airplane-mode settings screen; it never
 * changes the mode itself.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

public class AirplaneController {
    private Context context;

    public AirplaneController(Context context) {
        this.context = context;
    }

    public boolean isAirplaneModeOn() {
        // A missing setting counts as off because of the default 0; any nonzero value means on.
        return Settings.System.getInt(this.context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    public void openAirplaneSettings() {
        try {
            Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.context, "This device is not supported!", Toast.LENGTH_SHORT).show();
        }
    }
}
