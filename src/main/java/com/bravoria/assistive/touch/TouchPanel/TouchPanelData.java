/*
 * Holds the app-wide catalogue of panel actions as static ActionItem fields, built by init from
 * localized strings, plus the default slot assignments for the main and settings panels. Lookups
 * go through the context saved by init, so init must run before getString, getIconMap or
 * getIconResource, and the item lists hold nulls until then. getIconMap rebuilds a
 * label-to-drawable map on every call, and getIconResource searches it by label, which is how
 * ActionItem.getIcon finds its picture. getMainItems and getPanelItems return fresh lists whose
 * contents depend on the running Android version.
 */
package com.bravoria.assistive.touch.TouchPanel;

import android.content.Context;
import android.os.Build;

import com.bravoria.assistive.touch.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TouchPanelData {
    /**
     * Set by init and read by every getString call; while it is null those calls throw
     * NullPointerException.
     */
    private static Context appContext;
    public static ActionItem noneItem;
    public static ActionItem openPanelItem;

    public static ActionItem homeItem;
    public static ActionItem settingItem;
    public static ActionItem recentItem;
    public static ActionItem backItem;
    public static ActionItem backSettingItem;
    public static ActionItem lockItem;
    public static ActionItem favoriteItem;
    public static ActionItem locationItem;
    public static ActionItem wifiItem;
    public static ActionItem dataItem;
    public static ActionItem airplaneModeItem;
    public static ActionItem backSettingsItem;
    public static ActionItem hideButtonItem;
    public static ActionItem volumeUpItem;
    public static ActionItem volumeDownItem;
    public static ActionItem flashlightItem;
    public static ActionItem cleanItem;
    public static ActionItem notificationItem;
    public static ActionItem cameraItem;
    public static ActionItem soundItem;
    public static ActionItem appsItem;
    public static ActionItem autoRotateItem;
    public static ActionItem bluetoothItem;
    public static ActionItem screenshotItem;
    public static ActionItem powerItem;
    public static ActionItem brightnessItem;
    public static ActionItem soundModeItem;
    public static ActionItem ignoredItem;

    // The default slots of the main panel (its four corners share one item) and of the settings
    // panel, whose centre is its fixed way back.
    public static ActionItem MAIN_PANEL_CORNER_ITEM, MAIN_PANEL_TOP_ITEM, MAIN_PANEL_LEFT_ITEM,
            MAIN_PANEL_CENTER_ITEM, MAIN_PANEL_RIGHT_ITEM, MAIN_PANEL_BOTTOM_ITEM;
    public static ActionItem SETTING_PANEL_TOP_LEFT_ITEM, SETTING_PANEL_TOP_ITEM, SETTING_PANEL_TOP_RIGHT_ITEM,
            SETTING_PANEL_LEFT_ITEM, SETTING_PANEL_CENTER_ITEM, SETTING_PANEL_RIGHT_ITEM,
            SETTING_PANEL_BOTTOM_LEFT_ITEM, SETTING_PANEL_BOTTOM_ITEM, SETTING_PANEL_BOTTOM_RIGHT_ITEM;
    /**
     * Creates a new ActionItem for every action on each call, so calling it again replaces the
     * objects. Items held elsewhere still compare equal to the new ones, because ActionItem
     * equality uses only the code.
     */
    public static void init(Context context){
        appContext=context;

        // Codes must stay distinct: ActionItem equals and hashCode rest on the code alone, so two
        // items sharing a code would count as the same action in sets, maps and list lookups.
        homeItem=new ActionItem(1000,getString(R.string.Home));
        settingItem=new ActionItem(1001,getString(R.string.Setting));
        lockItem=new ActionItem(1002,getString(R.string.Lock));
        favoriteItem=new ActionItem(1003,getString(R.string.Favor));
        locationItem=new ActionItem(1004,getString(R.string.Location));
        wifiItem=new ActionItem(1005,getString(R.string.WiFi));
        airplaneModeItem=new ActionItem(1006, getString(R.string.Airplane));
        bluetoothItem=new ActionItem(1007,getString(R.string.Bluetooth));
        autoRotateItem=new ActionItem(1008,getString(R.string.AutoRote));
        cleanItem=new ActionItem(1009,getString(R.string.Clean));
        flashlightItem=new ActionItem(1010,getString(R.string.Flashlight));
        backSettingsItem=new ActionItem(1011,getString(R.string.BackSetting));
        soundModeItem=new ActionItem(1012,getString(R.string.SoundMode));
        volumeUpItem=new ActionItem(1015,getString(R.string.VolumeUp));
        volumeDownItem=new ActionItem(1016,getString(R.string.VolumeDown));
        brightnessItem= new ActionItem(1017,getString(R.string.Brightness));
        notificationItem=new ActionItem(1018,getString(R.string.Notification));
        recentItem=new ActionItem(1019,getString(R.string.Recent));
        appsItem=new ActionItem(1020,getString(R.string.Apps));
        screenshotItem=new ActionItem(1021,getString(R.string.Screenshot));
        backItem=new ActionItem(1022,getString(R.string.Back));
        powerItem=new ActionItem(1023,getString(R.string.Power));
        soundItem=new ActionItem(1024,getString(R.string.Sound));
        dataItem=new ActionItem(1025,getString(R.string.Data));
        openPanelItem=new ActionItem(1026,getString(R.string.OpenPanel));
        hideButtonItem=new ActionItem(1027,getString(R.string.HideButton));
        cameraItem=new ActionItem(1028,getString(R.string.Camera));
        noneItem=new ActionItem(1029,getString(R.string.None));

        // Each slot field points at one of the item objects built above rather than a copy, so for
        // example MAIN_PANEL_CENTER_ITEM == homeItem holds.
        MAIN_PANEL_CORNER_ITEM=noneItem;
        MAIN_PANEL_TOP_ITEM=notificationItem;
        MAIN_PANEL_LEFT_ITEM=favoriteItem;
        MAIN_PANEL_CENTER_ITEM=homeItem;
        MAIN_PANEL_RIGHT_ITEM=settingItem;
        MAIN_PANEL_BOTTOM_ITEM=lockItem;

        SETTING_PANEL_TOP_LEFT_ITEM=wifiItem;
        SETTING_PANEL_TOP_ITEM=bluetoothItem;
        SETTING_PANEL_TOP_RIGHT_ITEM=locationItem;
        SETTING_PANEL_LEFT_ITEM=autoRotateItem;
        SETTING_PANEL_CENTER_ITEM=backSettingsItem;
        SETTING_PANEL_RIGHT_ITEM=flashlightItem;
        SETTING_PANEL_BOTTOM_LEFT_ITEM=soundItem;
        SETTING_PANEL_BOTTOM_ITEM=brightnessItem;
        SETTING_PANEL_BOTTOM_RIGHT_ITEM=cleanItem;
    }

    /**
     * Resolves a string resource through the context saved by init, in the language of that
     * context's current configuration.
     */
    public static String getString(int stringId){
        return appContext.getString(stringId);
    }
    /**
     * Returns 0, which is never a valid Android resource ID, for a label absent from the map. That
     * covers a null label, or a label stored at init that no longer matches the freshly resolved
     * strings after a language change.
     */
    public static int getIconResource(String label){
        // The whole map is rebuilt, with one getString per entry, on every call.
        LinkedHashMap<String,Integer> map=getIconMap();
        if(map.containsKey(label))
            return map.get(label);
        else
            return 0;
    }
    /**
     * Keys are the localized labels, so if two resources translate to the same text, the later put
     * overwrites the earlier one and both items get the later icon.
     */
    public static LinkedHashMap<String,Integer> getIconMap(){
        LinkedHashMap<String,Integer> map=new LinkedHashMap<String,Integer>();
        map.put(getString(R.string.Home),R.drawable.ic_home_white);
        map.put(getString(R.string.Setting),R.drawable.ic_settings_white_36dp);
        map.put(getString(R.string.Lock),R.drawable.ic_lock_white_36dp);
        map.put(getString(R.string.Favor),R.drawable.ic_star_white_36dp);
        map.put(getString(R.string.BackSetting),R.drawable.ic_previous);
        map.put(getString(R.string.Location),R.drawable.ic_near_me_white_36dp);
        map.put(getString(R.string.WiFi),R.drawable.ic_wifi_white_36dp);
        map.put(getString(R.string.Airplane),R.drawable.ic_airplanemode_active_white_36dp);
        map.put(getString(R.string.Bluetooth),R.drawable.ic_bluetooth_white_36dp);
        map.put(getString(R.string.AutoRote), R.drawable.ic_screen_rotation_white_36dp);
        map.put(getString(R.string.Clean),R.drawable.clean_anim_list);
        map.put(getString(R.string.Flashlight),R.drawable.ic_highlight_white_36dp);
        map.put(getString(R.string.SoundMode),R.drawable.ic_notifications_active_white_36dp);
        map.put(getString(R.string.VolumeUp),R.drawable.ic_volume_up_white_36dp_new);
        map.put(getString(R.string.VolumeDown),R.drawable.ic_volume_down_white_36dp);
        map.put(getString(R.string.Brightness),R.drawable.ic_brightness_high_white_36dp);
        map.put(getString(R.string.Notification),R.drawable.ic_notification_center);
        map.put(getString(R.string.Recent),R.drawable.ic_recent_white);
        map.put(getString(R.string.Apps),R.drawable.ic_apps_white_36dp);
        map.put(getString(R.string.Screenshot),R.drawable.ic_add_a_photo_white_36dp);
        map.put(getString(R.string.Back),R.drawable.ic_details_white_36dp);
        map.put(getString(R.string.Power),R.drawable.ic_power_settings_new_white_36dp);
        map.put(getString(R.string.Sound),R.drawable.ic_volume_up_white_36dp);
        map.put(getString(R.string.Data),R.drawable.ic_swap_vert_white_36dp);
        map.put(getString(R.string.OpenPanel),R.drawable.ic_open_in_new_white_36dp);
        map.put(getString(R.string.HideButton),R.drawable.ic_filter_center_focus_white_36dp);
        // Camera shares its drawable with Screenshot, so those two items show the same icon.
        map.put(getString(R.string.Camera),R.drawable.ic_add_a_photo_white_36dp);
        map.put(getString(R.string.None),R.drawable.action_add);
        return map;
    }

    /**
     * Returns a new list on each call, so callers may change it freely; noneItem is always first.
     * It holds 20 items on every version, 22 from Jelly Bean, and 24 from Lollipop, where
     * screenshot and power are added.
     */
    public static ArrayList<ActionItem> getMainItems(){
        ArrayList<ActionItem> items=new ArrayList<>();
        items.add(noneItem);
        items.add(homeItem);
        items.add(recentItem);
        // Back and notifications use the same Jelly Bean minimum that the accessibility service
        // checks before performing those global actions.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            items.add(backItem);
            items.add(notificationItem);
        }
        items.add(lockItem);
        items.add(settingItem);
        items.add(favoriteItem);
        items.add(locationItem);
        items.add(wifiItem);
        items.add(airplaneModeItem);
        items.add(bluetoothItem);
        items.add(autoRotateItem);
        items.add(cleanItem);
        items.add(flashlightItem);
        items.add(dataItem);
        items.add(soundItem);
        items.add(soundModeItem);
        items.add(volumeUpItem);
        items.add(volumeDownItem);
        items.add(brightnessItem);
        items.add(appsItem);
        // Power uses the Lollipop minimum that the accessibility service requires for the power
        // dialog, and screenshot is gated with it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            items.add(screenshotItem);
            items.add(powerItem);
        }
        return items;
    }
    /**
     * Builds a second, shorter selection list of 10 items, 12 from Jelly Bean and 14 from
     * Lollipop. Unlike getMainItems, it includes openPanelItem, hideButtonItem and cameraItem and
     * leaves out toggles such as Wi-Fi and Bluetooth.
     */
    public static ArrayList<ActionItem> getPanelItems(){
        ArrayList<ActionItem> items=new ArrayList<>();
        items.add(noneItem);
        items.add(openPanelItem);
        items.add(hideButtonItem);
        items.add(homeItem);
        items.add(recentItem);
        // As in the main list, back and notifications need Jelly Bean.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            items.add(backItem);
            items.add(notificationItem);
        }
        items.add(lockItem);
        items.add(cameraItem);
        items.add(cleanItem);
        items.add(flashlightItem);
        items.add(appsItem);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            items.add(screenshotItem);
            items.add(powerItem);
        }
        return items;
    }
}
