/*
 * Reports and sets the Wi-Fi radio state through the WifiManager fetched once in the constructor.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiController {
    private Context context;
    private WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiOn() {
        return this.wifiManager.isWifiEnabled();
    }

    public void setWifiEnabled(boolean enable) {
        this.wifiManager.setWifiEnabled(enable);
    }
}
