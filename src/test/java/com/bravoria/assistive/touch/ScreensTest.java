/*
 * Robolectric tests for the app's own screens. Setting entries on MainActivity are followed to the
 * activity they start for a result, and that activity is built from the recorded intent and worked
 * as a user would. Each test then checks the saved settings, the results and how the floating dot
 * and panel look afterwards. Other tests build the app pickers and the screenshot, device admin
 * and permission screens directly, and check what they request and when they finish. Helpers at
 * the end find a view by its text and click its parent or its list row, as a tap would.
 */
package com.bravoria.assistive.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravoria.assistive.touch.Activity.AllAppActivity;
import com.bravoria.assistive.touch.Activity.GesturesActivity;
import com.bravoria.assistive.touch.Activity.PickUpAppActivity;
import com.bravoria.assistive.touch.Activity.PickUpKeyActivity;
import com.bravoria.assistive.touch.Activity.SettingsTouchDotActivity;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.bean.AppInfo;
import com.bravoria.assistive.touch.panel.PanelMainMenuFragment;
import com.bravoria.assistive.touch.ui.LockReceiver;
import com.bravoria.assistive.touch.util.AuxiliaryActivity;
import com.bravoria.assistive.touch.util.PermissionActivity;
import com.bravoria.assistive.touch.util.ScreenShotActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class ScreensTest extends AppTest {
    /**
     * Package of the launcher app that installNotes registers; its launcher activity is NOTES +
     * ".Main".
     */
    private static final String NOTES = "com.example.notes";

    /**
     * Size progress 80 saves a dot size of 120 and transparency progress 40 saves 0.5, but the dot
     * only takes them once MainActivity receives the settings screen's result.
     */
    @Test
    public void dotSizeAndTransparencyAreSavedAndTakenAfterTheReload() {
        MainActivity main = openMain();
        main.findViewById(R.id.floating_icon_size).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is built from the very intent MainActivity asked for, so it gets the
        // same extras.
        SettingsTouchDotActivity screen = Robolectric.buildActivity(SettingsTouchDotActivity.class, request.intent).setup().get();
        // The width before any change is kept to show that the reloaded dot grew.
        int before = dot().getTouchDotImageView().getLayoutParams().width;

        ((SeekBar) screen.findViewById(R.id.dot_size_seekbar)).setProgress(80);
        ((SeekBar) screen.findViewById(R.id.dot_transparency_seekbar)).setProgress(40);
        assertEquals(120, settings().getDotSize());
        assertEquals(0.5f, settings().getDotTransparency(), 0.001f);
        // The result is already OK while the screen is still open.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing the result back to MainActivity is what reloads the dot, which then has width
        // dotSizeToPx(120) and alpha 0.5.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ImageView image = dot().getTouchDotImageView();
        assertEquals(AssistiveTouchApplication.dotSizeToPx(120), image.getLayoutParams().width);
        assertTrue(image.getLayoutParams().width > before);
        assertEquals(0.5f, image.getAlpha(), 0.001f);
    }

    @Test
    public void gestureActionIsPickedSavedAndShown() {
        MainActivity main = openMain();
        main.findViewById(R.id.floating_icon_gestures).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GesturesActivity screen = Robolectric.buildActivity(GesturesActivity.class, request).setup().get();

        // The one-click row opens the action dialog; picking Home closes the dialog, saves the
        // choice and shows it in the row.
        screen.findViewById(R.id.oneclick_layout).performClick();
        Dialog dialog = pick("Home");
        assertFalse(dialog.isShowing());
        assertEquals("Home", settings().getGestureOneClick());
        assertEquals("Home", ((TextView) screen.findViewById(R.id.txt_oneclick_currentItem)).getText().toString());
    }

    /** Main page and settings page. */
    @Test
    public void panelSlotsAreReplacedSavedAndShownOnTheFloatingPanel() {
        MainActivity main = openMain();
        main.findViewById(R.id.floating_menu_layout).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TouchPanelActivity editor = Robolectric.buildActivity(TouchPanelActivity.class, request).setup().get();
        idle(100);
        // The editor holds one fragment per grid: the main menu fragment is the main page, and any
        // other fragment is taken as the settings page.
        TouchPanelViewNew mainPage = null, settingsPage = null;
        for (Fragment page : editor.getSupportFragmentManager().getFragments()) {
            TouchPanelViewNew view = (TouchPanelViewNew) page.getView().findViewById(R.id.touchpanel_view);
            if (page instanceof PanelMainMenuFragment) {
                mainPage = view;
            } else {
                settingsPage = view;
            }
        }

        // Both pages expose their grid as mainRecycler, and tapping slot 0 on either opens the
        // action dialog.
        mainPage.mainRecycler.getChildAt(0).performClick();
        assertFalse(pick("Recent").isShowing());
        settingsPage.mainRecycler.getChildAt(0).performClick();
        assertFalse(pick("Lock").isShowing());
        // Each page saves to its own list: the main page to the panel items, the settings page to
        // the setting panel items.
        assertEquals("Recent", settings().getTouchPanelItems().get(0).getLabel());
        assertEquals("Lock", settings().getTouchSettingPanelItems().get(0).getLabel());

        tap(dot());
        // The floating panel is found as the parent of top_view_keys_layout in the dialog that the
        // dot tap shows.
        TouchPanelViewNew panel = (TouchPanelViewNew) ShadowDialog.getLatestDialog().findViewById(R.id.top_view_keys_layout).getParent();
        idle(100);
        assertNotNull(findText(panel.mainRecycler, "Recent"));
        ((View) findText(panel.mainRecycler, "Setting").getParent()).performClick();
        idle(1000);
        assertNotNull(findText(panel.settingRecycler, "Lock"));
    }

    /** In the panel editor, a blank slot bound to a recycled key opens no picker for the key's slot. */
    @Test
    public void blankSlotInARecycledKeyOpensNoPicker() {
        // Slot 1 is null, which is a key with no action.
        settings().setTouchPanelItems(new ArrayList<>(Arrays.asList(TouchPanelData.homeItem, null)));
        TouchPanelActivity editor = Robolectric.buildActivity(TouchPanelActivity.class).setup().get();
        idle(100);
        RecyclerView grid = ((TouchPanelViewNew) editor.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.touchpanel_view)).mainRecycler;
        RecyclerView.Adapter keys = grid.getAdapter();
        // One holder is bound first to Home and then to the null slot, as a recycled view would
        // be, so its click must no longer act for Home.
        RecyclerView.ViewHolder key = keys.createViewHolder(grid, 0);
        keys.bindViewHolder(key, 0);
        keys.bindViewHolder(key, 1);
        key.itemView.performClick();
        // No dialog was ever shown in this test, so the click opened no picker at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Launching, and storing in a favourites slot. */
    @Test
    public void allAppsListsLaunchesOrStoresAFavourite() {
        installNotes();
        // Background tasks wait until runAll, which lets openAllApps check the order in which the
        // list arrives.
        PausedExecutorService background = holdBackgroundTasks();
        // With "lauch_app" true, clicking an app launches it and finishes the screen.
        AllAppActivity launcher = openAllApps(background, new Intent(app, AllAppActivity.class).putExtra("lauch_app", true));
        clickText(launcher.getWindow().getDecorView(), "Notes");
        assertEquals(NOTES, shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(launcher.isFinishing());

        // With "lauch_app" false and "pos" 2, clicking stores the app in favourites slot 2,
        // broadcasts "favMenuReflact", starts nothing and finishes.
        AllAppActivity picker = openAllApps(background, new Intent(app, AllAppActivity.class).putExtra("lauch_app", false).putExtra("pos", 2));
        clickText(picker.getWindow().getDecorView(), "Notes");
        AppInfo stored = settings().getTouchFavPanelItems().get(2);
        assertEquals("Notes", stored.getName());
        assertEquals(NOTES, stored.getPackageName());
        assertEquals("favMenuReflact", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }

    private AllAppActivity openAllApps(PausedExecutorService background, Intent intent) {
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class, intent).setup().get();
        // The held load runs here, and the zero count right after shows its result has not reached
        // the grid yet.
        background.runAll();
        // The grid's list changes only on the main thread, where the grid is told of it.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.all_app_recyclerView);
        assertEquals(0, grid.getAdapter().getItemCount());
        idle(100);
        return activity;
    }

    /** The app picker and the key picker. */
    @Test
    public void pickersReturnTheClickedAppOrKey() {
        installNotes();
        PickUpAppActivity apps = Robolectric.buildActivity(PickUpAppActivity.class).setup().get();
        idle(100);
        // The app picker answers with type 1 and the package and activity class joined by a colon.
        clickRow(apps.getListView(), "Notes");
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        assertEquals(1, shadowOf(apps).getResultIntent().getIntExtra("type", 0));
        assertEquals(NOTES + ":" + NOTES + ".Main", shadowOf(apps).getResultIntent().getStringExtra("data"));
        assertTrue(apps.isFinishing());

        PickUpKeyActivity keys = Robolectric.buildActivity(PickUpKeyActivity.class).setup().get();
        idle(100);
        // The key picker answers with a different type, 3, and a string as data.
        clickRow(keys.getListView(), "Recent");
        assertEquals(Activity.RESULT_OK, shadowOf(keys).getResultCode());
        assertEquals(3, shadowOf(keys).getResultIntent().getIntExtra("type", 0));
        assertEquals("7", shadowOf(keys).getResultIntent().getStringExtra("data"));
        assertTrue(keys.isFinishing());
    }

    @Test
    public void screenshotAsksForCaptureAndStopsWhenRefused() {
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        // The activity asks for screen capture as soon as it is set up; filterEquals compares the
        // request with the platform's capture intent by action, data, type, component and
        // categories, ignoring extras.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertTrue(projections.createScreenCaptureIntent().filterEquals(request.intent));

        // A cancelled capture shows "Permission Denied" and finishes the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Without device admin it asks for it and locks once granted; with it, locks at once. */
    @Test
    public void auxiliaryAsksForAdminOrLocks() {
        ComponentName admin = new ComponentName(app, LockReceiver.class);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With no active admin, the activity asks to add LockReceiver as a device admin and stays
        // open for the answer.
        AuxiliaryActivity refused = Robolectric.buildActivity(AuxiliaryActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(refused.isFinishing());
        // A refusal finishes the activity without locking.
        shadowOf(refused).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertFalse(keyguard.isKeyguardLocked());

        AuxiliaryActivity granted = Robolectric.buildActivity(AuxiliaryActivity.class).setup().get();
        ask = shadowOf(granted).getNextStartedActivityForResult();
        // The admin is made active before the OK result arrives, and the result then locks the
        // keyguard and finishes the activity.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(granted).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(granted.isFinishing());

        // The keyguard is unlocked again while the admin stays active, so the third activity locks
        // during setup without asking.
        shadowOf(keyguard).setKeyguardLocked(false);
        AuxiliaryActivity locking = Robolectric.buildActivity(AuxiliaryActivity.class).setup().get();
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(shadowOf(locking).getNextStartedActivityForResult());
        assertTrue(locking.isFinishing());
    }

    /** Camera and storage. */
    @Test
    public void permissionScreenRequestsAndFinishesOnTheResult() {
        assertRequests("Camera", Manifest.permission.CAMERA);
        assertRequests("Storage", Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds PermissionActivity with the given PermissionType and checks that it asks for exactly
     * that one permission with request code 1298. It then answers with a denial by calling
     * onRequestPermissionsResult directly, and the denial finishes the activity.
     */
    private void assertRequests(String type, String permission) {
        Intent intent = new Intent(app, PermissionActivity.class).putExtra("PermissionType", type);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(1298, request.requestCode);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1298, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    /** A launcher app "Notes" besides this one. */
    private void installNotes() {
        // nonLocalizedLabel gives the entry the label "Notes" without any resources.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = NOTES;
        info.activityInfo.name = NOTES + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = NOTES;
        info.nonLocalizedLabel = "Notes";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        // Registered twice, once for launcher queries across all apps and once for the same query
        // limited to the package, so both kinds of lookup find Main.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(NOTES), info);
    }

    /** Picks an action in the action dialog now showing; returns that dialog. */
    private static Dialog pick(String label) {
        // idle(100) runs first so that the dialog opened by the caller's tap is the latest one
        // before it is read.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is returned so callers can check that picking closed it.
        clickText(dialog.getWindow().getDecorView(), label);
        return dialog;
    }

    /** Clicks the item whose label is text, as the user taps it. */
    private static void clickText(View root, String text) {
        ((View) findText(root, text).getParent()).performClick();
    }

    /** Clicks the list row that shows title. */
    private static void clickRow(ListView list, String title) {
        // Climbs from the matching TextView up to the list's direct child, which is the row view.
        View row = findText(list, title);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // ListView children are only the rows on screen, so the adapter position is the first
        // visible position plus the child's index; child 2 with first visible position 0 is
        // position 2.
        shadowOf(list).performItemClick(list.getFirstVisiblePosition() + list.indexOfChild(row));
    }

    /**
     * Searches depth-first in child order and returns the first match, or null when none matches;
     * callers use the result directly, so a missing text ends in a NullPointerException.
     */
    private static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
