package com.bravoria.assistive.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravoria.assistive.touch.Service.AssistiveTouchService;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.TouchPanel.controller.ClearRamController;
import com.bravoria.assistive.touch.ui.TouchDotController;
import com.bravoria.assistive.touch.ui.TouchDotView;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.LauncherAppCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the app's tests: resets the app's singletons, which outlive a Robolectric test, and
 * does the host's part (creating the service, granting the overlay permission, touching the dot).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        Field settings = AppSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        TouchDotController.instance = null;
        MainActivity.touchService = null;
        // 0 means no earlier boost, so a boost in one test does not make the next test see an
        // already-boosted phone.
        ClearRamController.lastBoostTime = 0;
        LauncherAppCache.clearCache();
        // Fetched after the reset, so settings() builds a fresh AppSettings for this test's
        // application.
        app = RuntimeEnvironment.getApplication();
    }

    protected AppSettings settings() {
        return AppSettings.getInstance(app);
    }

    /** Creates the touch service and hands its binder to the app's bindings, as Android does. */
    protected AssistiveTouchService createService() {
        // Must run before any activity binds. Otherwise bindService finds no registered binder.
        AssistiveTouchService service = Robolectric.buildService(AssistiveTouchService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AssistiveTouchService.class), service.onBind(new Intent()));
        return service;
    }

    /** The user allows drawing over other apps, and the started service shows the dot. */
    protected TouchDotController startDot() {
        startService();
        return TouchDotController.instance;
    }

    /** The user allows drawing over other apps, and the service is started: it shows the dot and
     *  registers its favourites receiver. */
    protected AssistiveTouchService startService() {
        // Granted before the start command, because the dot needs permission to draw over other
        // apps.
        ShadowSettings.setCanDrawOverlays(true);
        AssistiveTouchService service = createService();
        service.onStartCommand(new Intent(), 0, 1);
        return service;
    }

    /** Opens the main screen with overlays allowed and the service running; it binds and starts the dot. */
    protected MainActivity openMain() {
        ShadowSettings.setCanDrawOverlays(true);
        createService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1500 ms covers the screen's delayed bind and the dot start that follows it.
        idle(1500);
        return activity;
    }

    /** Holds the app's AsyncTasks until the test runs them with runAll(). */
    protected static PausedExecutorService holdBackgroundTasks() {
        PausedExecutorService executor = new PausedExecutorService();
        // Only tasks started after this call wait. Each waits until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return executor;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dot shown in a window, or null. */
    protected TouchDotView dot() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first dot if several are attached.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof TouchDotView) {
                return (TouchDotView) view;
            }
        }
        return null;
    }

    protected static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // A fresh event has no location offset, so getRawX and getRawY return the given
        // coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap, confirmed as a single tap once the double-tap time has passed. */
    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // 500 ms passes the default 300 ms double-tap timeout, so the tap is confirmed as a single
        // tap.
        idle(500);
    }

    /** Taps the shown dot (its default one-click action opens the panel); the panel's view. */
    protected TouchPanelViewNew openPanel() {
        tap(dot());
        return shownPanel();
    }

    /** The panel in the latest dialog shown. */
    protected static TouchPanelViewNew shownPanel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The panel is the first child of the dialog's content frame. The cast fails if the latest
        // dialog holds something else.
        return (TouchPanelViewNew) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The key (key_grid_item_view) at a position of a panel grid, bound by a layout pass. */
    protected static View key(RecyclerView grid, int position) {
        // Lets pending work settle. The grid in a dialog is not laid out on its own, so an exact
        // 600×600 pass is forced to bind the holders.
        idle(1000);
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 600, 600);
        // Returns null for a position that is not bound, such as one outside 600×600, and
        // .itemView then throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An app installed beside this one sends the broadcast. */
    protected void sendFromAnotherApp(Intent intent) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installed first so createPackageContext finds the package, and the broadcast is sent
        // from that package's context.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(intent);
    }

    /** The user turned on the app's accessibility service. */
    protected void enableAccessibilityService() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The component must match this app's package and accessibility service class, or the
        // service does not count as enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.easy.touch.assistivetouch/com.bravoria.assistive.touch.Service.MyAccessibilityService");
    }
}
