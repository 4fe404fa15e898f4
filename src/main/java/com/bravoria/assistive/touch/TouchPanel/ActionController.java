/*
 * Turns panel action names into system operations and keeps the panel's toggle items in step with
 * device state. The constructor builds one helper per feature over the same context. performAction
 * sends each fixed action string to a helper, an activity start, or a broadcast of action
 * "my_custom_event_listener" carrying the name under "action". That broadcast goes out only when
 * the permission helper reports the accessibility service enabled. setPanel must come before
 * setItems, because setItems reads live state into each item through applyState and then refreshes
 * the panel; toggles later update single items through setItemChecked.
 */
package com.bravoria.assistive.touch.TouchPanel;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bravoria.assistive.touch.Activity.AllAppActivity;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.controller.AirplaneController;
import com.bravoria.assistive.touch.TouchPanel.controller.AppLauncher;
import com.bravoria.assistive.touch.TouchPanel.controller.BluetoothController;
import com.bravoria.assistive.touch.TouchPanel.controller.BrightnessController;
import com.bravoria.assistive.touch.TouchPanel.controller.ClearRamController;
import com.bravoria.assistive.touch.TouchPanel.controller.FlashlightController;
import com.bravoria.assistive.touch.TouchPanel.controller.LocationController;
import com.bravoria.assistive.touch.TouchPanel.controller.RotationController;
import com.bravoria.assistive.touch.TouchPanel.controller.SoundController;
import com.bravoria.assistive.touch.TouchPanel.controller.WifiController;
import com.bravoria.assistive.touch.ui.LockReceiver;
import com.bravoria.assistive.touch.ui.TouchDotController;
import com.bravoria.assistive.touch.util.PermissionActivity;
import com.bravoria.assistive.touch.util.PermissionHelper;
import com.bravoria.assistive.touch.util.ScreenShotActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class ActionController {
    /**
     * Shared by every helper built in the constructor and used here for string lookups, activity
     * starts and broadcasts.
     */
    Context context;
    private WifiController wifiController;
    private BluetoothController bluetoothController;

    public PermissionHelper permissionHelper;
    public LocationController locationController;
    public RotationController rotationController;
    /**
     * Holds the open camera while the torch is on, so the same instance must handle both the on
     * and the off toggle.
     */
    public FlashlightController torchController;

    /**
     * Null until setPanel; refreshItems, setItemChecked and most performAction branches call
     * refresh on it.
     */
    public TouchPanelViewNew panel;
    public SoundController soundController;
    public AirplaneController airplaneController;
    public AppLauncher appLauncher;
    public BrightnessController brightnessController;
    public ClearRamController clearRamController;
    /**
     * Null until setItems; refreshItems and setItemChecked iterate both lists without a null
     * check, while the Sound Mode branch tests primaryItems first.
     */
    private ArrayList<ActionItem> primaryItems;
    private ArrayList<ActionItem> secondaryItems;

    /**
     * Every helper is created eagerly, so the Wi-Fi, location, activity and audio system services
     * are looked up once, here.
     */
    public ActionController(Context context) {
        this.context = context;
        this.permissionHelper = new PermissionHelper(context);
        this.locationController = new LocationController(context);
        this.wifiController = new WifiController(context);
        this.bluetoothController = new BluetoothController(context);
        this.airplaneController = new AirplaneController(context);
        this.rotationController = new RotationController(context);
        this.torchController = new FlashlightController(context);
        this.soundController = new SoundController(context);
        this.appLauncher = new AppLauncher(context);
        this.brightnessController = new BrightnessController(context);
        this.clearRamController = new ClearRamController(context);
    }

    /**
     * Item labels are compared with strings resolved here, so label matching follows the app's
     * current locale, while performAction switches on fixed literals.
     */
    public String getString(int res) {
        return this.context.getString(res);
    }

    public void setPanel(TouchPanelViewNew touchPanelViewNew) {
        this.panel = touchPanelViewNew;
    }

    /**
     * setPanel must have been called first, since refreshItems ends with panel.refresh.
     */
    public void setItems(ArrayList<ActionItem> primary, ArrayList<ActionItem> secondary) {
        this.primaryItems = primary;
        this.secondaryItems = secondary;
        refreshItems();
    }

    /**
     * Re-reads device state into every item of both lists, primary first, then refreshes the panel
     * once.
     */
    public void refreshItems() {
        Iterator<ActionItem> it = this.primaryItems.iterator();
        while (it.hasNext()) {
            applyState(it.next());
        }
        it = this.secondaryItems.iterator();
        while (it.hasNext()) {
            applyState(it.next());
        }
        this.panel.refresh();
    }

    /**
     * Matches the item's label against each resource string, ignoring case. The checks are
     * independent ifs, so a label equal to two resource strings would get both updates.
     * Auto-rotate and flashlight state are only read when the matching permission is held;
     * otherwise the item keeps its previous selection. Sound Mode stores the AudioManager ringer
     * mode (silent 0, vibrate 1, normal 2) as the item's type instead of a selection, and Sound
     * only asks the panel to resync its volume.
     */
    private void applyState(ActionItem item) {
        if (item.getLabel().equalsIgnoreCase(getString(R.string.WiFi))) {
            item.setSelected(this.wifiController.isWifiOn());
        }
        if (item.getLabel().equalsIgnoreCase(getString(R.string.Bluetooth))) {
            item.setSelected(this.bluetoothController.isBluetoothOn());
        }
        if (item.getLabel().equalsIgnoreCase(getString(R.string.AutoRote)) && this.permissionHelper.canWriteSystemSettings()) {
            item.setSelected(this.rotationController.isAutoRotate());
        }
        if (item.getLabel().equalsIgnoreCase(getString(R.string.Flashlight)) && this.permissionHelper.hasCameraPermission()) {
            item.setSelected(this.torchController.isTorchOn());
        }
        if (item.getLabel().equalsIgnoreCase(getString(R.string.SoundMode))) {
            item.setType(this.soundController.getRingerMode());
        }
        if (item.getLabel().equalsIgnoreCase(getString(R.string.Sound)) && this.panel != null) {
            this.panel.syncVolume();
        }
    }

    /**
     * Updates only the first item in each list whose label matches, ignoring case, so an action
     * present in both lists is marked in both. An unmatched label changes nothing, but the panel
     * is still refreshed.
     */
    public void setItemChecked(String label, boolean checked) {
        Iterator<ActionItem> it = this.primaryItems.iterator();
        while (it.hasNext()) {
            ActionItem item = it.next();
            if (item.getLabel().equalsIgnoreCase(label)) {
                item.setSelected(checked);
                break;
            }
        }
        it = this.secondaryItems.iterator();
        while (it.hasNext()) {
            ActionItem item2 = it.next();
            if (item2.getLabel().equalsIgnoreCase(label)) {
                item2.setSelected(checked);
                break;
            }
        }
        this.panel.refresh();
    }

    /**
     * The action must equal a case label exactly, including case and spacing such as "Wi-Fi" and
     * "Auto Rote"; an unknown action matches no case and does nothing. Any exception from a branch
     * is printed and swallowed, so a failed branch skips its later steps, such as the panel
     * refresh.
     */
    public void performAction(String action) {
        Intent intent;
        boolean isChecked;
        try {
            switch (action) {
                case "Notification":
                    triggerNotification();
                    break;
                case "Power":
                    triggerPowerMenu();
                    break;
                case "Lock":
                    triggerLock();
                    break;
                case "Home":
                    triggerHome();
                    break;
                case "Back":
                    triggerBack();
                    break;
                case "Recent":
                    triggerRecentApps();
                    break;
                // Location, Airplane and Data only open a settings screen, so no item is changed
                // here; the panel is only refreshed.
                case "Location":
                    this.locationController.openLocationSettings();
                    this.panel.refresh();
                    break;
                case "Wi-Fi":
                    // Toggles follow one pattern: read the current state, request the opposite,
                    // and mark the item with the requested value rather than re-reading it. For
                    // example, with Wi-Fi on, isChecked is true, Wi-Fi is asked to turn off, and
                    // the item is set to unselected.
                    isChecked = this.wifiController.isWifiOn();
                    this.wifiController.setWifiEnabled(!isChecked);
                    setItemChecked(getString(R.string.WiFi), !isChecked);
                    break;
                case "Bluetooth":
                    isChecked = this.bluetoothController.isBluetoothOn();
                    this.bluetoothController.setBluetoothEnabled(!isChecked);
                    setItemChecked(getString(R.string.Bluetooth), !isChecked);
                    break;
                case "Airplane":
                    this.airplaneController.openAirplaneSettings();
                    this.panel.refresh();
                    break;
                case "Auto Rote":
                    // Toggles only when the helper reports the write-settings permission as
                    // available; otherwise nothing more happens in this branch.
                    if (this.permissionHelper.requestWriteSystemSettings()) {
                        isChecked = this.rotationController.isAutoRotate();
                        this.rotationController.setAutoRotate(!isChecked);
                        setItemChecked(getString(R.string.AutoRote), !isChecked);
                        break;
                    }
                    break;
                case "Flashlight":
                    if (this.permissionHelper.hasCameraPermission()) {
                        isChecked = this.torchController.isTorchOn();
                        this.torchController.setTorch(!isChecked);
                        setItemChecked(getString(R.string.Flashlight), !isChecked);
                        break;
                    }
                    // Without camera permission, a separate activity asks for it. Because the
                    // context may not be an Activity, FLAG_ACTIVITY_NEW_TASK is required.
                    intent = new Intent(this.context, PermissionActivity.class);
                    intent.putExtra("PermissionType", "Camera");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                    break;
                case "Data":
                    openDataUsage();
                    this.panel.refresh();
                    break;
                case "Screenshot":
                    // Same split as the flashlight branch: with storage permission the screenshot
                    // activity starts, otherwise the permission activity is asked for storage.
                    if (this.permissionHelper.hasStoragePermission()) {
                        intent = new Intent(this.context, ScreenShotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(intent);
                        break;
                    }
                    intent = new Intent(this.context, PermissionActivity.class);
                    intent.putExtra("PermissionType", "Storage");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                    break;
                case "Sound Mode":
                    // Sound Mode and both volume actions need notification policy access; without
                    // it they only request that access and change nothing.
                    if (this.permissionHelper.isNotificationPolicyGranted()) {
                        // After the ringer mode changes, refreshItems rereads it into the Sound
                        // Mode item's type.
                        this.soundController.cycleRingerMode();
                        if (this.primaryItems != null) {
                            refreshItems();
                            this.panel.refresh();
                        }
                        break;
                    }
                    this.permissionHelper.requestNotificationPolicyAccess();
                    break;
                case "Volume Up":
                    if (this.permissionHelper.isNotificationPolicyGranted()) {
                        this.soundController.raiseVolume();
                        break;
                    }
                    this.permissionHelper.requestNotificationPolicyAccess();
                    break;
                case "Volume Down":
                    if (this.permissionHelper.isNotificationPolicyGranted()) {
                        this.soundController.lowerVolume();
                        break;
                    }
                    this.permissionHelper.requestNotificationPolicyAccess();
                    break;
                case "Apps":
                    // The touch dot is asked to show before the app list opens, as triggerBack
                    // does; the static instance is null-checked because it may not exist.
                    if (TouchDotController.instance != null) {
                        TouchDotController.instance.showTouchDot();
                    }
                    Intent allAppsIntent = new Intent(this.context, AllAppActivity.class);
                    allAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    allAppsIntent.putExtra("lauch_app", true);
                    this.context.startActivity(allAppsIntent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android O, asks the status bar service through reflection to toggle recents. From O
     * on, or when any reflective step throws, it uses the accessibility broadcast instead. If the
     * service check fails, the accessibility permission dialog is shown.
     */
    public void triggerRecentApps() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O the hidden status bar service can toggle recents directly
                Class serviceManager = Class.forName("android.os.ServiceManager");
                IBinder service = (IBinder) serviceManager.getMethod("getService", String.class).invoke(serviceManager, "statusbar");
                // The first nested class of the service interface is used as its stub, whose
                // asInterface turns the binder into a callable service object.
                Class<?> statusBarStub = Class.forName("com.android.internal.statusbar.IStatusBarService").getClasses()[0];
                Object statusBarService = statusBarStub.getMethod("asInterface", IBinder.class).invoke(null, service);
                Method toggleRecentApps = statusBarStub.getMethod("toggleRecentApps");
                toggleRecentApps.invoke(statusBarService);
            } else if (this.permissionHelper.isAccessibilityServiceEnabled()) {
                Intent intent = new Intent("my_custom_event_listener");
                Bundle bundle = new Bundle();
                bundle.putString("action", "Recent");
                intent.putExtras(bundle);
                this.context.sendBroadcast(intent);
            } else {
                this.permissionHelper.showAccessibilityPermissionDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.permissionHelper.isAccessibilityServiceEnabled()) {
                Intent intent = new Intent("my_custom_event_listener");
                Bundle bundle = new Bundle();
                bundle.putString("action", "Recent");
                intent.putExtras(bundle);
                this.context.sendBroadcast(intent);
                return;
            }
            this.permissionHelper.showAccessibilityPermissionDialog();
        }
    }

    /**
     * Back has no direct intent here, so it works only through the accessibility broadcast;
     * without the service, the permission dialog appears instead.
     */
    public void triggerBack() {
        if (this.permissionHelper.isAccessibilityServiceEnabled()) {
            if (TouchDotController.instance != null) {
                TouchDotController.instance.showTouchDot();
            }
            Intent intent = new Intent("my_custom_event_listener");
            Bundle bundle = new Bundle();
            bundle.putString("action", "Back");
            intent.putExtras(bundle);
            this.context.sendBroadcast(intent);
            return;
        }
        this.permissionHelper.showAccessibilityPermissionDialog();
    }

    /**
     * The accessibility broadcast is only a fallback for when starting the home intent throws.
     */
    public void triggerHome() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.HOME");
            this.context.startActivity(intent);
        } catch (Exception e) {
            if (this.permissionHelper.isAccessibilityServiceEnabled()) {
                Intent intent = new Intent("my_custom_event_listener");
                Bundle bundle = new Bundle();
                bundle.putString("action", "Home");
                intent.putExtras(bundle);
                this.context.sendBroadcast(intent);
                return;
            }
            this.permissionHelper.showAccessibilityPermissionDialog();
        }
    }

    /**
     * Locking needs this app's LockReceiver to be an active device administrator; otherwise the
     * tip dialog is shown. Any exception is logged and swallowed.
     */
    public void triggerLock() {
        try {
            DevicePolicyManager policyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminComponent = new ComponentName(this.context.getApplicationContext(), LockReceiver.class);
            if (policyManager.isAdminActive(adminComponent)) {
                policyManager.lockNow();
            } else {
                this.permissionHelper.showTipDialog();
            }
        } catch (Exception e) {
            Log.d("ActionController", "doLockAction: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Forwards Notification through the accessibility broadcast; unlike triggerLock, any exception
     * is swallowed without logging.
     */
    public void triggerNotification() {
        try {
            if (this.permissionHelper.isAccessibilityServiceEnabled()) {
                Intent intent = new Intent("my_custom_event_listener");
                Bundle bundle = new Bundle();
                bundle.putString("action", "Notification");
                intent.putExtras(bundle);
                this.context.sendBroadcast(intent);
                return;
            }
            this.permissionHelper.showAccessibilityPermissionDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as triggerNotification, with the Power action name.
     */
    public void triggerPowerMenu() {
        try {
            if (this.permissionHelper.isAccessibilityServiceEnabled()) {
                Intent intent = new Intent("my_custom_event_listener");
                Bundle bundle = new Bundle();
                bundle.putString("action", "Power");
                intent.putExtras(bundle);
                this.context.sendBroadcast(intent);
                return;
            }
            this.permissionHelper.showAccessibilityPermissionDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Targets the settings app's data usage screen by explicit component; if it cannot be started,
     * a "Failed" toast is shown instead of the exception reaching performAction.
     */
    public void openDataUsage() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this.context, "Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
