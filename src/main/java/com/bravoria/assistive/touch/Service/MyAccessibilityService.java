/*
 * An accessibility service that turns requests from the rest of the app into system-wide actions:
 * back, home, recents, notifications, the power dialog and quick settings. Requests arrive in two
 * ways. startService intents carry the command as their action and are handled in onStartCommand.
 * Broadcasts on my_custom_event_listener carry it in an "action" extra and go to a receiver that
 * is registered once the system connects the service. Most commands check the Android version
 * first and show a toast instead of acting when the device is too old. The static instance field
 * exposes the live service and is cleared on unbind.
 */
package com.bravoria.assistive.touch.Service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

public class MyAccessibilityService extends AccessibilityService {
    /**
     * Set when the system connects the service, or when it handles a start command that has an
     * action, and cleared in onUnbind; null means no connected instance is known.
     */
    public static MyAccessibilityService instance;

    /**
     * Incoming accessibility events are ignored; the class uses the service only to call
     * performGlobalAction.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {

    }

    /**
     * As an inner class it calls performGlobalAction on the enclosing service. Matching is
     * case-sensitive and stops at the first branch taken, and any other action string does
     * nothing.
     */
    private class CustomEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no extras is ignored.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("action");
                if (action.equals("Back")) {
                    Log.d("MyAccessibilityService", "MyCustomListener: ACTION_BACK");
                    // performGlobalAction and these action constants were added in Jelly Bean (API
                    // 16), so older devices get a toast and nothing else.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(context, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                    } else {
                        performGlobalAction(GLOBAL_ACTION_BACK);
                    }
                } else if (action.equals("Recent")) {
                    Log.d("MyAccessibilityService", "MyCustomListener: ACTION_RECENT");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(context, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                    } else {

                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                    }
                } else if (action.equals("Home")) {
                    Log.d("MyAccessibilityService", "MyCustomListener: ACTION_HOME");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(context, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                    } else {
                        performGlobalAction(GLOBAL_ACTION_HOME);
                    }
                } else if (action.equals("Notification")) {
                    Log.d("MyAccessibilityService", "MyCustomListener: ACTION_NOTIFICATIONS");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(context, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                    } else {
                        performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    }
                } else if (action.equals("Power")) {
                    Log.d("MyAccessibilityService", "MyCustomListener: ACTION_POWER_DIALOG");
                    // The power dialog action needs Lollipop (API 21), one level higher than the
                    // other actions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Toast.makeText(context, "Just support android 5.0 or above", Toast.LENGTH_LONG).show();
                    } else {
                        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    }
                }
            }
        }
    }

    /**
     * Created only in onServiceConnected, so it stays null if the service is destroyed before it
     * connects, which is the case onDestroy checks for.
     */
    private CustomEventReceiver eventListener;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, or an intent with no action
        // falls through to the default return value.
        if (intent != null && intent.getAction() != null) {
            // The tests below are separate ifs rather than else-ifs, but the action strings
            // differ, so at most one matches. Only ACTION_BACK ignores case, so action_back also
            // triggers back.
            instance = this;
            if (intent.getAction().equals("ACTION_RECENT")) {
                Log.d("MyAccessibilityService", "onStartCommand: ACTION_RECENT");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Toast.makeText(this, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                } else {
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            }
            if (intent.getAction().equalsIgnoreCase("ACTION_BACK")) {
                Log.d("MyAccessibilityService", "onStartCommand: ACTION_BACK");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Toast.makeText(this, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                } else {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
            if (intent.getAction().equals("ACTION_POWER")) {
                Log.d("MyAccessibilityService", "onStartCommand: ACTION_POWER");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(this, "Just support android 5.0 or above", Toast.LENGTH_LONG).show();
                } else {
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                }
            }
            if (intent.getAction().equals("ACTION_NOTIFICATION")) {
                Log.d("MyAccessibilityService", "onStartCommand: ACTION_NOTIFICATION");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Toast.makeText(this, "Just support android 4.1 or above", Toast.LENGTH_LONG).show();
                } else {
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                }
            }
            if (intent.getAction().equals("ACTION_QUICK_SETTING")) {
                Log.d("MyAccessibilityService", "onStartCommand: ACTION_QUICK_SETTING");
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            }
            // Any intent with an action, even one that matches nothing above, asks the system to
            // recreate the service if it is killed.
            return START_STICKY;
        } else
            return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // Registered on connection, so broadcasts are acted on only once the system has connected
        // the service.
        eventListener = new CustomEventReceiver();
        // Only senders holding the app's signature permission, this app itself, reach it.
        registerReceiver(eventListener, new IntentFilter("my_custom_event_listener"),
                "com.easy.touch.assistivetouch.permission.OWN_BROADCAST", null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventListener != null) {
            unregisterReceiver(eventListener);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // From here on other code sees no instance, while eventListener stays registered until
        // onDestroy.
        instance = null;
        return super.onUnbind(intent);
    }

}
