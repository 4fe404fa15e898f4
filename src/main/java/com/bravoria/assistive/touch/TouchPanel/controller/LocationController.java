/*
 * Checks whether the GPS provider is enabled and opens the location settings screen; it never
 * changes location settings itself.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationController {
    private Context c;
    private LocationManager locationManager;

    public LocationController(Context c) {
        this.c = c;
        this.locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsEnabled() {
        return this.locationManager.isProviderEnabled("gps");
    }

    public void openLocationSettings() {
        Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is caught here; a missing settings screen throws to performAction, which prints
        // it.
        this.c.startActivity(i);
    }
}
