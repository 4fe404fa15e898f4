/*
 * Reads and switches the default Bluetooth adapter.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothController {
    /**
     * Null on devices without Bluetooth. isBluetoothOn then reports off through the caught
     * exception, and setBluetoothEnabled repeats the lookup first.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Context context;

    public BluetoothController(Context context) {
        this.context = context;
    }

    public boolean isBluetoothOn() {
        try {
            return this.adapter.isEnabled();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setBluetoothEnabled(boolean enable) {
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (enable) {
            this.adapter.enable();
            return;
        }
        try {
            this.adapter.disable();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
