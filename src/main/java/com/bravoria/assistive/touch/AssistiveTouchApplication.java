package com.bravoria.assistive.touch;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.CrashHandler;
import com.bravoria.assistive.touch.util.NotificationOpenedHandler;
import com.onesignal.OneSignal;

import store.AppStore;

/**
 * Holds the screen size that the panel keys and the dot are scaled to, and the interstitial
 * settings that AdManager reads from remote config.
 */
public class AssistiveTouchApplication extends Application {
    /**
     * Sizes in the code are given for a screen this many pixels wide.
     */
    private static final int DESIGN_WIDTH = 720;

    /**
     * Set in onCreate. Until then both are 0, and every scale helper returns 0.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static int interstitialInterval = 4;
    private static boolean interstitialStart = false;
    private static boolean interstitialClose = false;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        TouchPanelData.init(this);
        CrashHandler.init(this);
        OneSignal.init(this, new NotificationOpenedHandler());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure reports version 0, so checkUpdate treats any published version
            // above 0 as newer.
            return 0;
        }
    }

    /**
     * Multiplies before dividing to keep precision. On a 1080-wide screen, scaleWidth(100) = 100 *
     * 1080 / 720 = 150.
     */
    public static int scaleWidth(int size) {
        return size * screenWidth / DESIGN_WIDTH;
    }

    /**
     * Uses the shorter side, so the result is the same in both orientations. On 1080×1920, size 60
     * gives 60 * 1080 / 720 = 90.
     */
    public static int scaleSize(int size) {
        return size * Math.min(screenWidth, screenHeight) / DESIGN_WIDTH;
    }

    public static int dotSizeToPx(int dotSize) {
        return scaleSize(dotSize);
    }

    public static void setInterstitialInterval(int interval) {
        interstitialInterval = interval;
    }

    public static void setInterstitialStart(boolean enabled) {
        interstitialStart = enabled;
    }

    public static void setInterstitialClose(boolean enabled) {
        interstitialClose = enabled;
    }

    public static boolean isInterstitialStartEnabled() {
        return interstitialStart;
    }

    public static boolean isInterstitialCloseEnabled() {
        return interstitialClose;
    }

    /**
     * The interval between interstitials; it bounds a random draw, so it is at least 1.
     */
    public static int getAdIndex() {
        // An interval of 0 or below from remote config becomes 1.
        return Math.max(1, interstitialInterval);
    }

    public static boolean getAdIndexEnabled() {
        return interstitialStart || interstitialClose;
    }

    /**
     * Asks the store for the newest version; returns a message only when auto update is on and a
     * newer version than the installed one is published.
     */
    public static Message checkUpdate(Context context) {
        if (!AppSettings.getInstance(context).isAutoUpdateEnabled()) {
            return null;
        }
        int latestVersionCode = AppStore.latestVersionCode(context.getPackageName());
        // An equal version is not newer, so no message is returned.
        if (latestVersionCode <= getVersionCode(context)) {
            return null;
        }
        // arg1 carries the published version code, which handleUpdate shows.
        Message message = Message.obtain();
        message.arg1 = latestVersionCode;
        return message;
    }

    public static void handleUpdate(Context context, Message updateMessage) {
        Toast.makeText(context, "A new version (" + updateMessage.arg1 + ") is available", Toast.LENGTH_LONG).show();
    }
}
