/*
 * Checks the parts that start, restart or drive the assistive service from outside events: boot
 * completion, the accessibility service's global actions, the crash handler's restart alarm, the
 * update check and opened push notifications. Each test calls the receiver, service or handler
 * directly on the shared app and then reads Robolectric shadows for started services, performed
 * actions, alarms, toasts and logs. The update test changes static store state and always resets
 * it in a finally block.
 */
package com.bravoria.assistive.touch.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravoria.assistive.touch.AppTest;
import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.util.CrashHandler;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import store.AppStore;

public class ReceiversTest extends AppTest {

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() {
        // Both flags start off, so the first boot shows that a plain boot starts nothing.
        settings().setBootStartEnabled(false);
        settings().setAssistiveEnabled(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        settings().setBootStartEnabled(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With only start-on-boot turned on, the boot starts AssistiveTouchService and also
        // switches assistive mode on, though it was set off above.
        assertEquals(AssistiveTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(settings().isAssistiveEnabled());
    }

    @Test
    public void accessibilityServicePerformsTheGlobalActionItIsSent() throws Exception {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // The broadcasts below are sent only after onServiceConnected has run.
        service.onServiceConnected();
        // Another app's broadcast performs nothing.
        sendFromAnotherApp(new Intent("my_custom_event_listener").putExtra("action", "Power"));
        // The five in-app actions are sent in this order, and the expected list keeps that order,
        // so each name maps to one global action.
        for (String action : Arrays.asList("Back", "Recent", "Home", "Notification", "Power")) {
            Bundle extras = new Bundle();
            extras.putString("action", action);
            app.sendBroadcast(new Intent("my_custom_event_listener").putExtras(extras));
        }
        // The queued broadcasts are delivered here, before the quick-setting start command, so
        // GLOBAL_ACTION_QUICK_SETTINGS comes last in the list.
        idle(100);
        service.onStartCommand(new Intent("ACTION_QUICK_SETTING"), 0, 1);

        // Six entries and no second POWER_DIALOG: the foreign "Power" broadcast was ignored, while
        // the five in-app ones and the quick-setting command each performed exactly one action.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void crashHandlerSchedulesTheServiceRestart() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default uncaught-exception handler must already be a CrashHandler when the test
        // begins.
        assertTrue(handler instanceof CrashHandler);
        // scheduleRestart is private and is reached by reflection, so the restart can be tested
        // without throwing a real uncaught exception.
        Method scheduleRestart = CrashHandler.class.getDeclaredMethod("scheduleRestart");
        scheduleRestart.setAccessible(true);
        scheduleRestart.invoke(handler);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The restart is an RTC_WAKEUP alarm whose PendingIntent starts AssistiveTouchService as a
        // service.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AssistiveTouchService.class.getName(), restart.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }

    @Test
    public void updateCheckTellsOfANewerPublishedVersion() throws Exception {
        // Nothing newer is published: no message.
        assertNull(AssistiveTouchApplication.checkUpdate(app));

        // Publishing version 2 for the app's own package makes the check report an update. Before
        // this call it returned null.
        AppStore.publish(app.getPackageName(), 2);
        try {
            new CheckUpdateReceiver().onReceive(app, new Intent());
            // The toast may appear after onReceive returns, so the loop polls every 20 ms for up
            // to 5000 ms. A timeout falls through to the assertion, which then fails.
            long end = SystemClock.uptimeMillis() + 5000;
            while (ShadowToast.shownToastCount() == 0 && SystemClock.uptimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("A new version (2) is available", ShadowToast.getTextOfLatestToast());

            // With auto update off the store is not asked.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_auto_update", false).commit();
            // Version 2 is still published, so the null here comes only from the auto-update
            // preference being off.
            assertNull(AssistiveTouchApplication.checkUpdate(app));
        } finally {
            // publish is static, so the reset runs in finally to keep version 2 from leaking into
            // later tests even when an assertion fails.
            AppStore.publish(app.getPackageName(), 0);
        }
    }

    @Test
    public void openedPushReachesTheHandlerWithItsCustomKey() throws Exception {
        OneSignal.open(new JSONObject().put("customkey", "promo"));
        OneSignal.open(new JSONObject().put("other", "x"));
        // Of the two opens, only the payload with "customkey" logs. The assertions expect exactly
        // one INFO entry under that tag, with the key's value in the message.
        assertEquals(1, ShadowLog.getLogsForTag("OneSignalExample").size());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("OneSignalExample").get(0);
        assertEquals(Log.INFO, item.type);
        assertEquals("customkey set with value: promo", item.msg);
    }
}
