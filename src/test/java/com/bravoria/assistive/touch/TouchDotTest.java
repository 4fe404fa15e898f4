/*
 * Drives the floating dot and its panel through simulated touches, service starts and broadcasts,
 * then checks window positions, dialogs, controller state, notifications, started intents and
 * vibration. The small gesture helpers build taps from DOWN/UP events with timed pauses. window()
 * reads the attributes the window manager last applied, so positions are checked as shown on
 * screen and not just as stored. The controller's getState is expected to be 2 while the panel is
 * open and 1 while the dot is shown.
 */
package com.bravoria.assistive.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravoria.assistive.touch.Service.AssistiveTouchService;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.TouchPanel.controller.ClearRamController;
import com.bravoria.assistive.touch.ui.TouchDotController;
import com.bravoria.assistive.touch.ui.TouchDotView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class TouchDotTest extends AppTest {

    /**
     * Two taps at the same point 100 ms apart. The 500 ms pause afterwards lets any delayed
     * gesture handling finish before the caller checks results.
     */
    private static void doubleTap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idle(100);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idle(500);
    }

    /**
     * The press is held 1000 ms between DOWN and UP, then 500 ms more passes before results are
     * checked.
     */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idle(500);
    }

    /** The attributes of the window the view shows in, as the window manager last got them. */
    private static WindowManager.LayoutParams window(View view) {
        // mWindowAttributes is a private field of the view's ViewRootImpl, read by reflection. It
        // holds the params last applied to the window.
        return ReflectionHelpers.getField(view.getViewRootImpl(), "mWindowAttributes");
    }

    @Test
    public void draggingTheDotMovesItsWindowAndKeepsThePosition() {
        TouchDotController controller = startDot();
        TouchDotView dot = dot();

        // The finger travels from 10,10 to 130,210. The expected window position of 120,200 is
        // that travel: 130−10 and 210−10.
        touch(dot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(dot, MotionEvent.ACTION_MOVE, 60, 90);
        touch(dot, MotionEvent.ACTION_MOVE, 130, 210);
        touch(dot, MotionEvent.ACTION_UP, 130, 210);
        idle(500);

        assertEquals(120, window(dot).x);
        assertEquals(200, window(dot).y);
        // No dialog opened, so a drag that ends in an UP is not treated as a tap.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(120, settings().getDotPosX());
        assertEquals(200, settings().getDotPosY());
        // refreshViews builds a new dot view, and the new view takes the position saved in
        // settings.
        controller.refreshViews();
        idle(100);
        assertNotSame(dot, dot());
        assertEquals(120, window(dot()).x);
        assertEquals(200, window(dot()).y);
    }

    /** A tap opens the panel, which takes the dot's place. */
    @Test
    public void tapOpensThePanelInPlaceOfTheDot() {
        startDot();
        // Opening the panel shows its dialog with the main grid visible and removes the dot.
        TouchPanelViewNew panel = openPanel();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, panel.mainRecycler.getVisibility());
        assertNull(dot());
    }

    /** A reload rebuilds the open panel, and a stop leaves nothing, not even the dot. */
    @Test
    public void reloadKeepsTheOpenPanelAndStopLeavesNoDot() throws Exception {
        AssistiveTouchService service = startService();
        openPanel();
        Dialog old = ShadowDialog.getLatestDialog();

        // A reload while the panel is open creates a new dialog that is showing, stays in state 2
        // and does not bring back the dot.
        TouchDotController.instance.refreshViews();
        idle(500);
        assertNotSame(old, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, TouchDotController.instance.getState());
        assertNull(dot());

        // The stop goes through the service's binder interface. Afterwards the panel dialog is
        // dismissed and no dot is left.
        IAssistiveTouchService.Stub.asInterface(service.onBind(new Intent())).stop();
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(dot());
    }

    /** Another app's favourites broadcast does not bring up the panel. */
    @Test
    public void anotherAppsFavouritesBroadcastOpensNoPanel() throws Exception {
        startDot();
        openPanel();
        // The panel is opened and the dot shown again, so the controller is back in state 1 before
        // the foreign broadcast arrives.
        TouchDotController.instance.showTouchDot();
        idle(500);

        sendFromAnotherApp(new Intent("favMenuReflact"));
        idle(500);
        // State 1 and a present dot show that "favMenuReflact" from another app opened no panel.
        assertEquals(1, TouchDotController.instance.getState());
        assertNotNull(dot());
    }

    /** Double tap runs Recent, long press hides the dot until its notification is tapped. */
    @Test
    public void doubleTapShowsRecentsAndLongPressHidesTheDotBehindANotification() {
        enableAccessibilityService();
        AssistiveTouchService service = startService();

        doubleTap(dot());
        // With default settings, a double tap sends the in-app "my_custom_event_listener"
        // broadcast with action "Recent" and opens no panel.
        Intent recent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("my_custom_event_listener", recent.getAction());
        assertEquals("Recent", recent.getStringExtra("action"));
        assertNull(ShadowDialog.getLatestDialog());

        longPress(dot());
        // A long press removes the dot and posts a notification under id 567832134.
        assertNull(dot());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification hidden = shadowOf(notifications).getNotification(567832134);
        PendingIntent tap = hidden.contentIntent;
        // The notification's tap intent is a service PendingIntent whose saved intent resolves to
        // AssistiveTouchService.
        assertTrue(shadowOf(tap).isService());
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(AssistiveTouchService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);

        // Delivering that saved intent to onStartCommand brings the dot back and cancels the
        // notification.
        service.onStartCommand(intent, 0, 2);
        assertNotNull(dot());
        assertNull(shadowOf(notifications).getNotification(567832134));
    }

    /** The dot runs the gestures chosen in settings. */
    @Test
    public void dotRunsTheGesturesChosenInSettings() {
        settings().setGestureOneClick("Home");
        settings().setGestureLongPress("Open Panel");
        startDot();

        // With "Home" as the single tap, the started activity is the MAIN/HOME launcher intent and
        // no panel opens.
        tap(dot());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(ShadowDialog.getLatestDialog());

        // With "Open Panel" as the long press, the dialog shows and the dot goes away, as after a
        // tap in the default setup.
        longPress(dot());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(dot());
    }

    /** The gesture dispatch: None does nothing, Camera opens the camera, Clean boosts. */
    @Test
    public void gestureActionsNoneCameraAndClean() {
        // AsyncTask work now runs at once on the calling thread, so the boost started by the long
        // press has finished before the check at the end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings().setGestureOneClick("None");
        settings().setGestureDoubleClick("Camera");
        settings().setGestureLongPress("Clean");
        startDot();

        tap(dot());
        // "None" starts no activity, opens no panel and leaves the dot in place.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(dot());

        doubleTap(dot());
        Intent camera = shadowOf(app).getNextStartedActivity();
        // The camera intent is an image capture started with FLAG_ACTIVITY_NEW_TASK.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The boost cool-down must be clear at the start, so the later true comes from the "Clean"
        // long press.
        assertFalse(ClearRamController.wasBoostedRecently());
        longPress(dot());
        assertTrue(ClearRamController.wasBoostedRecently());
    }

    /** Panel keys vibrate only while vibration is on. */
    @Test
    public void panelKeysVibrateOnlyWhenVibrationIsOn() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        startDot();

        settings().setVibratorEnabled(false);
        // Each check opens a fresh panel and clicks key 4, with the vibration setting changed
        // before the click.
        key(openPanel().mainRecycler, 4).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        settings().setVibratorEnabled(true);
        key(openPanel().mainRecycler, 4).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        // When vibration is on, the key vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }
}
