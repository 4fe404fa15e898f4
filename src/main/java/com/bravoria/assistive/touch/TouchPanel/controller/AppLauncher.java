/*
 * Starts another installed app by package name through its launcher intent and reports whether the
 * start was made.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppLauncher {
    Context context;
    PackageManager packageManager;

    public AppLauncher(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }

    public boolean launchApp(String app) {
        // A null intent means the package is not installed or has no launch activity, so false is
        // returned without starting anything.
        Intent intent = this.packageManager.getLaunchIntentForPackage(app);
        if (intent == null) {
            return false;
        }
        try {
            this.context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Not Found", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
