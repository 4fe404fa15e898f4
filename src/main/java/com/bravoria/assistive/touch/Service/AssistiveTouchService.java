/*
 * Hosts the touch dot. onCreate fetches the shared TouchDotController and applies the notification
 * setting. A start command and the binder's start call both go through startTouchDot, which
 * registers the favourites receiver and then starts the dot. A bound client can also ask whether
 * the dot is running, stop it, or reload settings, which redraws the views and reapplies the
 * notification.
 */
package com.bravoria.assistive.touch.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bravoria.assistive.touch.IAssistiveTouchService;
import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.ui.TouchDotController;
import com.bravoria.assistive.touch.util.AppSettings;

/**
 * Shows the touch dot through TouchDotController. MainActivity binds to it; a start command (boot,
 * crash restart, or the hide-button notification) brings the dot up.
 */
public class AssistiveTouchService extends Service {
    private static final int NOTIFICATION_ID = 567832135;
    private static final String CHANNEL_ID = "assistive_service_channel";

    /**
     * Assigned only in onCreate, which Android runs before onBind or onStartCommand. Every binder
     * call relies on it.
     */
    private TouchDotController controller;

    private final IAssistiveTouchService.Stub binder = new IAssistiveTouchService.Stub() {
        @Override
        public boolean isRunning() {
            // A controller state of 0 counts as not running, and any other state counts as
            // running.
            return controller.getState() != 0;
        }

        @Override
        public void start() {
            startTouchDot();
        }

        @Override
        public void stop() {
            // Undoes startTouchDot in reverse order: the views are removed first, then the
            // receiver it registered.
            controller.resetViews();
            controller.unregisterFavReceiver();
        }

        @Override
        public void reloadSettings() {
            controller.refreshViews();
            applyNotificationSetting();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controller = TouchDotController.getInstance(this);
        applyNotificationSetting();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTouchDot();
        // START_STICKY asks the system to recreate the service and call onStartCommand again after
        // it has been killed, which brings the dot back.
        return START_STICKY;
    }

    private void startTouchDot() {
        // Both start paths come through here, so the receiver is always registered before the dot
        // starts.
        controller.registerFavReceiver();
        controller.startTouchDot();
    }

    /**
     * Keeps the service's own notification in step with the show-notification setting.
     */
    private void applyNotificationSetting() {
        if (!AppSettings.getInstance(this).isNotificationEnabled()) {
            // Passing true also removes the notification. The service leaves the foreground but
            // keeps running while it is bound or started.
            stopForeground(true);
            return;
        }
        // Channels exist only from Android O on. Creating a channel with an id that already exists
        // leaves the single channel in place, so repeated reloads do not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        PendingIntent openSettings = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.touch_dot_running))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(openSettings)
                .setOngoing(true)
                .build();
        // The fixed id means a repeated call replaces the posted notification instead of adding a
        // second one.
        startForeground(NOTIFICATION_ID, notification);
    }
}
