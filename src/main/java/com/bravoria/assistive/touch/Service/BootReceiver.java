/*
 * On each broadcast it receives, with no check of the action, it reads the default preferences
 * and, when enable_boot_start is true or unset, stores enable_assisitive as true with a blocking
 * commit and starts AssistiveTouchService.
 */
package com.bravoria.assistive.touch.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if(sp.getBoolean("enable_boot_start",true)){
            sp.edit().putBoolean("enable_assisitive",true).commit();
            Intent serviceIntent = new Intent(context, AssistiveTouchService.class);
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
