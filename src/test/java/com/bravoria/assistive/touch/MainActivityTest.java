/*
 * Checks MainActivity the way a user meets it, on top of AppTest's reset singletons and host
 * helpers. Most cases open the screen with openMain, so the service exists, overlays are allowed
 * and the dot is showing. They then click a view and check the saved setting, the dot or panel, or
 * the intent the activity started. A few cases build the activity by hand to control what happens
 * before setup or after it is destroyed, and the last one checks Main2Activity. Main-looper work
 * is run forward with idle, and collect walks a dialog's view tree for the colour swatches.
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
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravoria.assistive.touch.Activity.GesturesActivity;
import com.bravoria.assistive.touch.Service.AssistiveTouchService;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.ui.LockReceiver;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithSavedSettingsAndStartsThePendingDot() throws Exception {
        // Boot start is turned off before setup, so the checkbox has to show the stored false
        // rather than the default true that bootBoxIsSaved sees.
        settings().setBootStartEnabled(false);
        ShadowSettings.setCanDrawOverlays(true);
        createService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen's bind is delayed, so 1.5 s of looper time lets it bind and start the dot
        // before the assertions.
        idle(1500);

        // Expects the app's version name to be 1.0.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txt_app_version)).getText().toString());
        assertEquals(false, ((CheckBox) activity.findViewById(R.id.enable_boot_checkbox)).isChecked());
        assertNotNull(MainActivity.touchService);
        assertTrue(MainActivity.touchService.isRunning());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.assistive_onoff_switch)).isChecked());
        assertNotNull(dot());
    }

    /** A screen closed before its delayed bind, as after a rotation, neither unbinds nor binds. */
    @Test
    public void screenClosedBeforeItsBindLeavesTheBindingsAlone() {
        // As on Android, unbinding tells the connection nothing, so touchService stays set.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowSettings.setCanDrawOverlays(true);
        createService();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1500);
        first.pause().stop().destroy();
        // The connections left after the first screen is destroyed are the baseline for the second
        // screen.
        int bindings = shadowOf(app).getBoundServiceConnections().size();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // From here on, any unbind throws, so an unbind by the second screen of a connection it
        // never made fails the case.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        second.pause().stop().destroy();
        // Lets the second screen's delayed bind come due. Because the screen is already destroyed,
        // no new connection may appear.
        idle(1500);
        assertEquals(bindings, shadowOf(app).getBoundServiceConnections().size());
    }

    /**
     * The switch and button stop and start the dot; without the overlay permission the toggle
     * leaves the dot and opens that setting.
     */
    @Test
    public void switchAndButtonStopAndStartTheDot() {
        MainActivity activity = openMain();
        SwitchCompat onOff = (SwitchCompat) activity.findViewById(R.id.assistive_onoff_switch);
        Button button = (Button) activity.findViewById(R.id.service_start_stop_btn);

        // The switch stops the dot: its window goes away, and the button offers to start the
        // service again.
        onOff.performClick();
        assertNull(dot());
        assertFalse(onOff.isChecked());
        assertEquals(activity.getString(R.string.start_service), button.getText().toString());

        button.performClick();
        assertNotNull(dot());
        assertTrue(onOff.isChecked());
        assertEquals(activity.getString(R.string.stop_service), button.getText().toString());

        ShadowSettings.setCanDrawOverlays(false);
        button.performClick();
        assertNotNull(dot());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pickedDotImageIsSavedAndShown() {
        MainActivity activity = openMain();
        activity.findViewById(R.id.floating_icon_icon).performClick();
        // Lets the icon dialog lay out its list so its children exist.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView icons = (RecyclerView) dialog.findViewById(R.id.floating_icon_recyclerview);
        // The third icon in the list is expected to be theme_icon_3.
        icons.getChildAt(2).findViewById(R.id.flating_icon_img).performClick();

        // Picking an icon closes the dialog, saves the choice and changes the drawable of the dot
        // that is already showing.
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.theme_icon_3, settings().getDotImageResId());
        assertEquals(R.drawable.theme_icon_3,
                shadowOf(dot().getTouchDotImageView().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedMenuColourIsSavedAndTintsThePanel() {
        MainActivity activity = openMain();
        activity.findViewById(R.id.floating_menu_color).performClick();
        idle(100);
        // The colour picker is a fragment, found by the tag MainActivity shows it under.
        SpectrumDialog picker = (SpectrumDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_demo_1");
        List<ColorItem> colours = new ArrayList<>();
        // The swatches are gathered by walking the dialog's view tree. The second one is expected
        // to be menu_red.
        collect(picker.getDialog().getWindow().getDecorView(), ColorItem.class, colours);
        colours.get(1).performClick();
        idle(100);

        int red = ContextCompat.getColor(activity, R.color.menu_red);
        assertEquals(red, settings().getPanelColor());
        // Tapping the dot opens the panel, which reads the saved colour.
        tap(dot());
        // An opaque colour's alpha of 255 becomes 204 (0xCC), and its RGB part stays the same.
        View keys = ShadowDialog.getLatestDialog().findViewById(R.id.top_view_keys_layout);
        // The panel keeps 80% of the colour's alpha.
        assertEquals((red & 0xFFFFFF) | 204 << 24,
                ((GradientDrawable) keys.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void notificationSwitchIsSavedAndTheServiceNotificationFollows() {
        ShadowSettings.setCanDrawOverlays(true);
        AssistiveTouchService service = createService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service was created before setup, so its notification is already posted when the
        // screen opens.
        SwitchCompat onOff = (SwitchCompat) activity.findViewById(R.id.shownoti_onoff_switch);
        assertTrue(onOff.isChecked());
        assertEquals(1, notifications.getActiveNotifications().length);

        onOff.performClick();
        assertFalse(settings().isNotificationEnabled());
        assertFalse(onOff.isChecked());
        // Turning the setting off takes the service out of the foreground and removes its
        // notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, notifications.getActiveNotifications().length);

        // The whole row toggles the same setting as the switch. Switching back on posts the
        // ongoing notification again.
        activity.findViewById(R.id.utilities_noti_layout).performClick();
        assertTrue(settings().isNotificationEnabled());
        assertTrue(onOff.isChecked());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertTrue(notifications.getActiveNotifications()[0].isOngoing());
    }

    @Test
    public void vibrateSwitchAndRowAreSaved() {
        MainActivity activity = openMain();
        SwitchCompat onOff = (SwitchCompat) activity.findViewById(R.id.feedback_onoff_switch);
        // The default is read rather than assumed, so only the toggling itself is checked.
        boolean before = settings().isVibratorEnabled();
        assertEquals(before, onOff.isChecked());

        onOff.performClick();
        assertEquals(!before, settings().isVibratorEnabled());
        assertEquals(!before, onOff.isChecked());

        // The row flips the same setting as the switch, which brings it back to the starting
        // value.
        activity.findViewById(R.id.utilities_vibrate_layout).performClick();
        assertEquals(before, settings().isVibratorEnabled());
        assertEquals(before, onOff.isChecked());
    }

    @Test
    public void bootBoxIsSaved() {
        MainActivity activity = openMain();
        CheckBox boot = (CheckBox) activity.findViewById(R.id.enable_boot_checkbox);
        // Boot start is on by default.
        assertTrue(boot.isChecked());

        boot.performClick();
        assertFalse(settings().isBootStartEnabled());
        boot.performClick();
        assertTrue(settings().isBootStartEnabled());
    }

    /** Every row and drawer item, as the layout wires it. */
    @Test
    public void linksOpenTheirIntents() {
        MainActivity activity = openMain();
        String rate = "https://play.google.com/store/apps/details?id=com.easy.touch.assistivetouch";
        // Each pair checks that a settings row and its drawer item open the same address.
        assertView(activity, R.id.others_more_apps, activity.getString(R.string.more_from_us));
        assertView(activity, R.id.moreAppsDrawerMenu, activity.getString(R.string.more_from_us));
        assertView(activity, R.id.others_rate_app, rate);
        assertView(activity, R.id.rateUsDrawerMenu, rate);
        assertView(activity, R.id.others_privacy_policy, activity.getString(R.string.privacy_policy));
        assertView(activity, R.id.privacyPolicyDrawerMenu, activity.getString(R.string.privacy_policy));

        activity.findViewById(R.id.shareDrawerMenu).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, so the intent that actually shares is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.easy.touch.assistivetouch"));
    }

    private static void assertView(MainActivity activity, int id, String url) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void uninstallRemovesTheAdminThenOpensTheUninstallScreen() {
        MainActivity activity = openMain();
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, LockReceiver.class);
        // Android does not uninstall an app while its device admin is active, so the first dialog
        // has to remove the admin before the uninstall prompt.
        shadowOf(policy).setActiveAdmin(admin);

        activity.findViewById(R.id.others_uninstall).performClick();
        Dialog deactivate = ShadowDialog.getLatestDialog();
        assertTrue(deactivate.isShowing());
        deactivate.findViewById(R.id.btOK).performClick();
        assertFalse(policy.isAdminActive(admin));
        assertFalse(deactivate.isShowing());

        Dialog uninstall = ShadowDialog.getLatestDialog();
        // The uninstall prompt has to be a new dialog, not the admin dialog shown again.
        assertNotSame(deactivate, uninstall);
        assertTrue(uninstall.isShowing());
        uninstall.findViewById(R.id.btOK).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete request names the app's own package.
        assertEquals("package:com.easy.touch.assistivetouch", delete.getDataString());
    }

    @Test
    public void backAsksToRateOrQuitAndQuitCloses() {
        MainActivity activity = openMain();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The negative button is the quit choice. The other button is the rate choice.
        Button quit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("QUIT", quit.getText().toString());
        quit.performClick();
        // Lets work posted by the click run before the finishing state is checked.
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAndRemoteConfigLeaveTheScreensWorking() {
        // The app's AsyncTasks, such as the remote config fetch, are held back, so the screen
        // opens first and their results arrive later on a live activity.
        PausedExecutorService background = holdBackgroundTasks();
        int interval = AssistiveTouchApplication.getAdIndex();
        MainActivity activity = openMain();
        // At least one background task was queued while the screen opened.
        assertTrue(background.runAll() > 0);
        idle(100);
        // The interstitial interval stays the same after the held tasks run.
        assertEquals(interval, AssistiveTouchApplication.getAdIndex());
        assertFalse(activity.isFinishing());
        // The banner stays hidden on each screen that has one.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        GesturesActivity gestures = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        assertEquals(View.GONE, gestures.findViewById(R.id.adView).getVisibility());
        TouchPanelActivity panel = Robolectric.buildActivity(TouchPanelActivity.class).setup().get();
        assertEquals(View.GONE, panel.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void main2ShowsItsToolbarWithoutTitle() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        android.support.v7.app.ActionBar bar = activity.getSupportActionBar();
        assertNotNull(bar);
        // The title display flag is cleared, so the action bar shows no title.
        assertEquals(0, bar.getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(toolbar.getTitle() == null || toolbar.getTitle().length() == 0);
    }

    /**
     * Depth-first walk that adds every view of the given type, the root included, in layout order.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
