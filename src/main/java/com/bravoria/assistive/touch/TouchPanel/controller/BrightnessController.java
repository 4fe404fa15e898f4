/*
 * Reads and writes screen settings in Settings.System: the brightness mode, the brightness level
 * and the screen-off timeout. Reads return false or 0 when a setting is missing. Writes go
 * straight to the system table, which needs the app's write-settings permission.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

public class BrightnessController {
    private Context context;

    public BrightnessController(Context context) {
        this.context = context;
    }

    public boolean isAutoBrightness() {
        try {
            // A missing value counts as manual.
            return Settings.System.getInt(this.context.getContentResolver(), "screen_brightness_mode") == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setAutoBrightness(boolean enable) {
        if (enable) {
            Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public int getBrightness() {
        try {
            return Settings.System.getInt(this.context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The value is in milliseconds, the same unit setScreenTimeout stores; 0 means the setting
     * could not be read.
     */
    public int getScreenTimeout() {
        try {
            return Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The value is stored as given, so the caller must pass one in the range the system accepts.
     */
    public void setBrightness(int px) {
        Settings.System.putInt(this.context.getContentResolver(), "screen_brightness", px);
    }

    /**
     * Maps a picker index from 0 to 6 onto a label and a timeout in milliseconds; for example,
     * index 3 shows "2 min" and stores 120000. Any other index clears the label but still picks
     * 15000. With saveSettings false, only the label changes.
     */
    public void setScreenTimeout(TextView stateText, int index, boolean saveSettings) {
        int screenTimeout;
        switch (index) {
            case 0:
                stateText.setText("15 sec");
                screenTimeout = 15000;
                break;
            case 1:
                stateText.setText("30 sec");
                screenTimeout = 30000;
                break;
            case 2:
                stateText.setText("1 min");
                screenTimeout = 60000;
                break;
            case 3:
                stateText.setText("2 min");
                screenTimeout = 120000;
                break;
            case 4:
                stateText.setText("5 min");
                screenTimeout = 300000;
                break;
            case 5:
                stateText.setText("10 min");
                screenTimeout = 600000;
                break;
            case 6:
                stateText.setText("30 min");
                screenTimeout = 1800000;
                break;
            default:
                stateText.setText("");
                screenTimeout = 15000;
                break;
        }
        if (saveSettings) {
            Settings.System.putInt(this.context.getContentResolver(), "screen_off_timeout", screenTimeout);
        }
    }
}
