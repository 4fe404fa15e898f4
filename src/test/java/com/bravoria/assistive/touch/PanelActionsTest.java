/*
 * Robolectric tests for the floating panel's keys. Each test stores a key list or keeps the
 * default grid, shows the dot, taps keys through press or pressSetting, and checks the intents,
 * broadcasts, dialogs, system settings and device state the taps leave behind, read through
 * Robolectric shadows. The panel field carries the panel between presses, and press reopens it
 * only when dot() returns non-null. Assertions on panel's grids therefore read whichever panel the
 * last reopening press produced. Started intents are popped in order, so each started() call
 * consumes one.
 */
package com.bravoria.assistive.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravoria.assistive.touch.Activity.AllAppActivity;
import com.bravoria.assistive.touch.Activity.AlreadyBoostActivity;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.bean.AppInfo;
import com.bravoria.assistive.touch.ui.LockReceiver;
import com.bravoria.assistive.touch.util.AuxiliaryActivity;
import com.bravoria.assistive.touch.util.PermissionActivity;
import com.bravoria.assistive.touch.util.ScreenShotActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class PanelActionsTest extends AppTest {
    /**
     * Null until the first press or shownPanel call; pressSetting and the alpha and icon checks
     * read its recyclers, so a press must come first.
     */
    private TouchPanelViewNew panel;

    /** The main grid holds these keys (as the panel editor saves them), and the dot shows. */
    private void mainKeys(ActionItem... keys) {
        // The fixed-size Arrays.asList view is copied into an ArrayList before saving, and saving
        // comes before startDot, so the dot starts with this grid already stored.
        settings().setTouchPanelItems(new ArrayList<>(Arrays.asList(keys)));
        startDot();
    }

    /** Opens the panel unless it shows, and taps the main grid's key at the position. */
    private View press(int position) {
        // A non-null dot is taken to mean the panel is closed, so a fresh panel is opened and
        // stored; with no dot, the panel from an earlier press is tapped again.
        if (dot() != null) {
            panel = openPanel();
        }
        View key = key(panel.mainRecycler, position);
        key.performClick();
        return key;
    }

    /** Opens the panel, its Setting key, and taps the settings grid's key at the position. */
    private View pressSetting(int position) {
        // Position 5 of the default main grid is the Setting key, as
        // settingKeyShowsTheSettingsGridAndItsCentreKeyGoesBack checks; every caller of
        // pressSetting keeps that default grid.
        press(5);
        View key = key(panel.settingRecycler, position);
        key.performClick();
        return key;
    }

    /**
     * Key layouts put the icon at child 0 and the title at child 1; any other layout makes these
     * casts throw ClassCastException.
     */
    private static ImageView icon(View key) {
        return (ImageView) ((ViewGroup) key).getChildAt(0);
    }

    private static String title(View key) {
        return ((TextView) ((ViewGroup) key).getChildAt(1)).getText().toString();
    }

    private static int iconRes(View key) {
        // The shadow records the resource id the drawable was created from, so a key's icon can be
        // compared with an R.drawable constant.
        return shadowOf(icon(key).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        // Pops the next intent the application started, or returns null when none is left; because
        // each call consumes one, asserting null shows a tap started nothing more.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean newTask(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    private void allowWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app-op for this uid and package, with MODE_ERRORED standing for
        // a refused grant and MODE_ALLOWED for a given one.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private int system(String name) {
        // Falls back to -1 when the setting was never written, so -1 shows a key left the setting
        // untouched.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** Home, Location, Airplane, Data and Apps open their screens. */
    @Test
    public void screenKeysOpenTheirScreens() {
        mainKeys(TouchPanelData.homeItem, TouchPanelData.locationItem, TouchPanelData.airplaneModeItem,
                TouchPanelData.dataItem, TouchPanelData.appsItem);

        press(0);
        Intent home = started();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && newTask(home));
        press(1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        press(2);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());
        press(3);
        // The Data key names a settings activity by its class rather than by an action, so the
        // component's class name is compared.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started().getComponent().getClassName());
        press(4);
        Intent apps = started();
        assertEquals(AllAppActivity.class.getName(), apps.getComponent().getClassName());
        // Apps opens AllAppActivity with "lauch_app" true; ScreensTest shows the same extra set to
        // false turning that screen into a favourites picker.
        assertTrue(apps.getBooleanExtra("lauch_app", false));
        // The dot is shown again after the Apps key starts its screen.
        assertNotNull(dot());
    }

    /** Back, Recent, Notification and Power go to the accessibility service when it is on. */
    @Test
    public void systemKeysAskTheAccessibilityServiceWhenItIsOn() {
        enableAccessibilityService();
        mainKeys(TouchPanelData.backItem, TouchPanelData.recentItem, TouchPanelData.notificationItem,
                TouchPanelData.powerItem);

        // All four taps come before any broadcast is read, and the loop below pairs broadcast i
        // with sent[i], so the broadcasts must be recorded in tap order.
        for (int i = 0; i < 4; i++) {
            press(i);
        }
        String[] sent = {"Back", "Recent", "Notification", "Power"};
        for (int i = 0; i < 4; i++) {
            Intent intent = shadowOf(app).getBroadcastIntents().get(i);
            // Each key is forwarded as one broadcast with this fixed action and the key's name in
            // the "action" extra.
            assertEquals("my_custom_event_listener", intent.getAction());
            assertEquals(sent[i], intent.getStringExtra("action"));
        }
    }

    /** With the accessibility service off, those keys ask for it; OK opens its settings. */
    @Test
    public void systemKeysAskForTheAccessibilityServiceWhenItIsOff() {
        mainKeys(TouchPanelData.backItem, TouchPanelData.recentItem, TouchPanelData.notificationItem,
                TouchPanelData.powerItem);

        // Declared outside the loop so that OK is clicked on the prompt from the last key, Power.
        Dialog ask = null;
        for (int i = 0; i < 4; i++) {
            press(i);
            ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing() && ask.findViewById(R.id.txt_ok) != null);
            // txt_hint_2 marks the device admin tip shown by Lock, so its absence shows this is
            // the accessibility prompt.
            assertNull(ask.findViewById(R.id.txt_hint_2));
        }
        // While the service is off, none of the four taps sends a broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        ask.findViewById(R.id.txt_ok).performClick();
        Intent settings = started();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertTrue(newTask(settings));
        // OK both opens the accessibility settings and dismisses the prompt.
        assertFalse(ask.isShowing());
    }

    /** Lock shows the device admin tip (OK opens AuxiliaryActivity), then locks as admin. */
    @Test
    public void lockShowsTheTipWithoutDeviceAdminAndLocksWithIt() {
        // No key list is stored, so the default main grid is used, and its position 7 is the Lock
        // key.
        startDot();
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);

        press(7);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip.findViewById(R.id.txt_hint_2));
        tip.findViewById(R.id.txt_ok).performClick();
        Intent auxiliary = started();
        assertEquals(AuxiliaryActivity.class.getName(), auxiliary.getComponent().getClassName());
        assertTrue(newTask(auxiliary));
        // Starting AuxiliaryActivity from the tip does not lock the device here, because
        // Robolectric only records the started intent and does not run the activity.
        assertFalse(keyguard.isDeviceLocked());

        // With LockReceiver as the active admin, the next Lock press locks directly.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, LockReceiver.class));
        press(7);
        assertTrue(keyguard.isDeviceLocked());
        // The latest dialog has no txt_hint_2, so the second press showed no new tip.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint_2));
    }

    /** Wi-Fi and Bluetooth flip their radios, and their keys light up or dim with them. */
    @Test
    public void wifiAndBluetoothKeysToggleTheirRadios() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi starts off and Bluetooth on, so one press each must turn Wi-Fi on and Bluetooth
        // off.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        mainKeys(TouchPanelData.wifiItem, TouchPanelData.bluetoothItem);

        press(0);
        press(1);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        // Alpha 1.0 marks a radio that is on and 0.5 one that is off; the delta of 0 demands exact
        // values.
        assertEquals(1.0f, icon(key(panel.mainRecycler, 0)).getAlpha(), 0);
        assertEquals(0.5f, icon(key(panel.mainRecycler, 1)).getAlpha(), 0);
    }

    /** Auto Rote asks for write-settings, and with it flips the rotation setting. */
    @Test
    public void autoRotateAsksForWriteSettingsThenFlipsRotation() {
        // Write-settings is refused first, so the first press must ask for it instead of writing.
        allowWriteSettings(false);
        mainKeys(TouchPanelData.autoRotateItem);

        press(0);
        Intent ask = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertTrue(newTask(ask));
        // -1 is system()'s default, proving accelerometer_rotation was never written while the
        // grant was refused.
        assertEquals(-1, system("accelerometer_rotation"));

        allowWriteSettings(true);
        press(0);
        // Once granted, the press writes 1 to the unset rotation setting and the key shows the
        // rotation icon.
        assertEquals(1, system("accelerometer_rotation"));
        assertEquals(R.drawable.ic_screen_rotation_white_36dp, iconRes(key(panel.mainRecycler, 0)));
    }

    /** Flashlight asks for the camera through PermissionActivity, then toggles the torch. */
    @Test
    public void flashlightAsksForTheCameraThenTogglesTheTorch() {
        mainKeys(TouchPanelData.flashlightItem);

        // Without CAMERA, the key starts PermissionActivity with PermissionType "Camera" instead
        // of touching the torch.
        press(0);
        Intent ask = started();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("Camera", ask.getStringExtra("PermissionType"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the first press turns the torch on (alpha 1.0) and the second turns it
        // off (alpha 0.5).
        press(0);
        assertEquals(1.0f, icon(key(panel.mainRecycler, 0)).getAlpha(), 0);
        press(0);
        assertEquals(0.5f, icon(key(panel.mainRecycler, 0)).getAlpha(), 0);
    }

    /** Screenshot asks for storage through PermissionActivity, else opens ScreenShotActivity. */
    @Test
    public void screenshotAsksForStorageThenTakesTheShot() {
        mainKeys(TouchPanelData.screenshotItem);

        press(0);
        Intent ask = started();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("Storage", ask.getStringExtra("PermissionType"));

        // With WRITE_EXTERNAL_STORAGE granted, the same key starts ScreenShotActivity directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(0);
        assertEquals(ScreenShotActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Without notification policy access, Sound Mode and Volume Up/Down open its screen. */
    @Test
    public void soundKeysAskForNotificationPolicyAccess() {
        // Notification policy access is not granted here, so every sound key ends at the access
        // screen.
        mainKeys(TouchPanelData.soundModeItem, TouchPanelData.volumeUpItem, TouchPanelData.volumeDownItem);

        // started() is popped after each press so that each key's own intent is checked.
        for (int i = 0; i < 3; i++) {
            press(i);
            Intent ask = started();
            assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, ask.getAction());
            assertTrue(newTask(ask));
        }
    }

    /** Steps only the asked stream; Robolectric's own shadow writes the volume to every stream. */
    @Implements(AudioManager.class)
    public static class PerStreamAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            // ADJUST_RAISE and ADJUST_LOWER are 1 and -1, so adding direction steps one unit:
            // music at 5 raised twice gives 7.
            setStreamVolume(streamType, getStreamVolume(streamType) + direction, flags);
        }
    }

    /** With policy access, Sound Mode cycles the ringer and the volume keys change music,
     *  also when no music plays. */
    @Test
    @Config(shadows = PerStreamAudioManager.class)
    public void soundKeysCycleTheRingerAndStepTheMusicVolume() {
        // Policy access is granted so the keys act instead of opening the access screen; music
        // starts at volume 5 and counts as playing.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(audio).setIsMusicActive(true);
        mainKeys(TouchPanelData.soundModeItem, TouchPanelData.volumeUpItem, TouchPanelData.volumeDownItem);

        press(0);
        // One press moves the ringer from its starting mode to vibrate, and the key's title
        // follows.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Vibrate", title(key(panel.mainRecycler, 0)));
        // Two raises take music from 5 to 7, and the one lower below brings it to 6.
        press(1);
        press(1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(2);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Music now counts as stopped and the ring stream is at 5; a raise then a lower leave
        // music at 6 and ring at 5, so the steps still landed on music and never on ring.
        shadowOf(audio).setIsMusicActive(false);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        press(1);
        press(2);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Nothing was started, so no tap fell back to the policy access screen.
        assertNull(started());
    }

    /** Clean plays the rocket, boosts and tells the result; again within a minute: already boosted. */
    @Test
    public void cleanBoostsWithTheRocketThenSaysItIsAlreadyBoosted() {
        // AsyncTasks run inline at execute, so the boost's background work finishes within the
        // tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startDot();

        // Position 8 of the default settings grid is Clean, and the tap starts an animation on the
        // key.
        View clean = pressSetting(8);
        assertNotNull(clean.getAnimation());
        idle(1000);
        // After idle(1000) the key's title view, child 1, is gone, the result toast is up and the
        // dot is back.
        assertEquals(View.GONE, ((ViewGroup) clean).getChildAt(1).getVisibility());
        assertEquals("Your phone is in good condition.", ShadowToast.getTextOfLatestToast());
        assertNotNull(dot());
        assertNull(started());

        // A second Clean right after the first counts as already boosted and opens
        // AlreadyBoostActivity instead.
        pressSetting(8);
        assertEquals(AlreadyBoostActivity.class.getName(), started().getComponent().getClassName());
        idle(1000);
        assertNotNull(dot());
    }

    /** A favourite is added through AllAppActivity, launched, and cleared by a long press. */
    @Test
    public void favouritesAreAddedLaunchedAndCleared() {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        // The package and a MAIN/LAUNCHER filter on its Main activity are registered so that
        // launching the favourite by package resolves to notesMain.
        shadowOf(app.getPackageManager()).installPackage(notes);
        ComponentName notesMain = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notesMain);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notesMain, launcher);
        startService();

        // Position 3 of the default main grid swaps the main grid for the favourites grid.
        press(3);
        assertEquals(View.VISIBLE, panel.favRecycler.getVisibility());
        assertEquals(View.GONE, panel.mainRecycler.getVisibility());
        // Slot 2 starts as an add slot, so tapping it opens AllAppActivity as a picker with the
        // slot number in "pos".
        key(panel.favRecycler, 2).performClick();
        Intent pick = started();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("pos", -1));
        assertNotNull(dot());

        // Does by hand what the AllAppActivity picker does in ScreensTest: it stores the app in
        // slot 2 and sends "favMenuReflact" so the panel reloads.
        ArrayList<AppInfo> favourites = settings().getTouchFavPanelItems();
        favourites.set(2, new AppInfo("Notes", "com.example.notes", null));
        settings().setTouchFavPanelItems(favourites);
        app.sendBroadcast(new Intent("favMenuReflact"));
        idle(1000);
        // After the reload a panel shows with the favourites grid, so the field is replaced by
        // that panel.
        panel = shownPanel();
        assertEquals(View.VISIBLE, panel.favRecycler.getVisibility());
        View notesKey = key(panel.favRecycler, 2);
        assertEquals("Notes", title(notesKey));
        // Tapping the stored favourite launches its package, which resolves to the registered Main
        // activity.
        notesKey.performClick();
        assertEquals(notesMain, started().getComponent());
        assertNotNull(dot());

        press(3);
        // A long press resets the slot to the "AddApp" entry with the add icon.
        key(panel.favRecycler, 2).performLongClick();
        assertEquals("AddApp", settings().getTouchFavPanelItems().get(2).getName());
        assertEquals(R.drawable.action_add, iconRes(key(panel.favRecycler, 2)));
    }

    /** Setting shows the settings grid, and its centre key goes back to the main grid. */
    @Test
    public void settingKeyShowsTheSettingsGridAndItsCentreKeyGoesBack() {
        startDot();

        press(5);
        assertEquals(View.VISIBLE, panel.settingRecycler.getVisibility());
        assertEquals(View.GONE, panel.mainRecycler.getVisibility());
        // Position 4 of the settings grid is its centre key, and tapping it swaps back to the main
        // grid.
        key(panel.settingRecycler, 4).performClick();
        assertEquals(View.VISIBLE, panel.mainRecycler.getVisibility());
        assertEquals(View.GONE, panel.settingRecycler.getVisibility());
        // The panel's dialog stays open through both swaps.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sound shows the volume bars; letting go of a bar sets its stream's volume. */
    @Test
    public void soundBarsSetTheirStreamsVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music is set to 3 before the panel opens, so the media bar must start at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        startDot();

        // Position 6 of the settings grid is Sound, and its volume bars replace the grid.
        pressSetting(6);
        assertEquals(View.VISIBLE, panel.soundLayout.getVisibility());
        assertEquals(View.GONE, panel.settingRecycler.getVisibility());
        assertEquals(3, panel.mediaSeekBar.getProgress());
        SeekBar[] bars = {panel.ringtoneSeekBar, panel.mediaSeekBar, panel.alarmSeekBar, panel.callSeekBar};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_VOICE_CALL};
        for (int i = 0; i < 4; i++) {
            bars[i].setProgress(i + 2);
            // onStopTrackingTouch is called by hand because letting go is what sets the volume;
            // bar i gets i + 2, so ringtone ends at 2 and call at 5.
            shadowOf(bars[i]).getOnSeekBarChangeListener().onStopTrackingTouch(bars[i]);
            assertEquals(i + 2, audio.getStreamVolume(streams[i]));
        }
    }

    /** Brightness asks for write-settings; with it, its bars and box write the settings. */
    @Test
    public void brightnessAsksForWriteSettingsThenWritesBrightnessTimeoutAndAuto() {
        allowWriteSettings(false);
        startDot();
        // Position 7 of the settings grid is Brightness; while write-settings is refused, it opens
        // the grant screen and the dot returns.
        pressSetting(7);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
        assertNotNull(dot());

        allowWriteSettings(true);
        pressSetting(7);
        assertEquals(View.VISIBLE, panel.brightnessLayout.getVisibility());
        // Brightness is written as the bar moves, with no stop-tracking call, so progress 120
        // lands in screen_brightness at once.
        panel.brightnessSeekBar.setProgress(120);
        assertEquals(120, system("screen_brightness"));
        panel.screenTimeoutSeekBar.setProgress(3);
        // The timeout bar writes only when let go, and progress 3 gives 120000 ms, shown as "2
        // min".
        shadowOf(panel.screenTimeoutSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(panel.screenTimeoutSeekBar);
        assertEquals(120000, system("screen_off_timeout"));
        assertEquals("2 min", panel.screenTimeoutText.getText().toString());
        // Ticking the box sets screen_brightness_mode to 1 and disables the brightness bar.
        panel.autoBrightCheckBox.performClick();
        assertEquals(1, system("screen_brightness_mode"));
        assertFalse(panel.brightnessSeekBar.isEnabled());
    }
}
