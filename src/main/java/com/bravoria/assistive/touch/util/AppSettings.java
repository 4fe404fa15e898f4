/*
 * Keeps the app's settings in the default SharedPreferences behind one shared instance. The
 * constructor first seeds or migrates values by stored version code. It then copies several flags
 * and the dot position, size and transparency into fields, and builds the nine-slot key map.
 * Getters either return those cached fields or read preferences afresh, and setters write through
 * with a synchronous commit, updating the matching field when there is one. Panel layouts and
 * favourite apps are stored as Gson JSON lists, with built-in nine-entry defaults when absent or
 * unreadable; gesture actions are stored as text.
 */
package com.bravoria.assistive.touch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.bean.AppInfo;
import com.bravoria.assistive.touch.bean.KeyItemInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppSettings {
    /**
     * Monitor for getInstance, so concurrent first calls build only one instance.
     */
    private static Object lock = new Object();
    private static AppSettings instance;
    private Context context;
    Gson gson;


    /**
     * Gson needs this captured generic type to turn a JSON array back into ActionItem elements
     * rather than untyped maps.
     */
    Type actionListType = new TypeToken<ArrayList<ActionItem>>() {
    }.getType();

    /**
     * The same is done for the favourite-app list, whose elements are AppInfo.
     */
    Type appListType = new TypeToken<ArrayList<AppInfo>>() {
    }.getType();


    /**
     * Maps slot number 1 to 9 to its item, or to null for an empty slot; insertion order keeps the
     * slots ascending.
     */
    private LinkedHashMap<Integer, KeyItemInfo> keyItemMap;
    private SharedPreferences prefs = null;

    /**
     * Only the first caller's context is stored; later calls get the same instance, and their
     * context argument is ignored.
     */
    public static AppSettings getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppSettings(context);
            }
            return instance;
        }
    }

    /**
     * Migration runs before any value is read, so on a first install the seeded slot entries
     * already exist when loadKeyItems reads them.
     */
    public AppSettings(Context mContext) {
        Logger.debug("初始化setting..");
        context = mContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        gson = new Gson();

        // -1 means no version has been recorded yet, which migrateDefaults treats as a first
        // install.
        int oldVersionCode = prefs.getInt("init_version_code", -1);
        int currentVersionCode = AssistiveTouchApplication.getVersionCode(context);
        migrateDefaults(oldVersionCode, currentVersionCode);


        firstTimeOpenApp = prefs.getBoolean("FirstTimeOpenApp", true);
        doubleTapEnabled = prefs.getBoolean("enable_double_tap", false);
        longPressEnabled = prefs.getBoolean("enable_long_press", true);
        vibratorEnabled = prefs.getBoolean("enable_virbator", true);
        itemTextEnabled = prefs.getBoolean("enable_item_text", true);
        clickEventEnabled = prefs.getBoolean("enable_click_event", true);
        dotPosX = prefs.getInt("touch_dot_pos_x", 0);
        dotPosY = prefs.getInt("touch_dot_pos_y", 0);
        dotSize = prefs.getInt("touch_dot_size", 90);
        // getFloat throws ClassCastException when the key holds another type; the field then keeps
        // its 0.6f initializer.
        try {
            dotTransparency = prefs.getFloat("touch_dot_transparency", 0.6f);
        } catch (Exception e) {
        }
        loadKeyItems();
    }

    /**
     * Does nothing unless the stored version is lower than the running one. For example, stored 4
     * and current 5 only records 5, while stored -1 also seeds the default slots before recording.
     */
    private void migrateDefaults(int oldVersionCode, int currentVersionCode) {
        if (oldVersionCode >= currentVersionCode) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // On first install only, slots 2, 4, 5, 6 and 8 get keys with the data values shown. The
        // other slots stay type 0, which means empty.
        if (oldVersionCode == -1) {
            //首次安装
            editor.putInt("main_item_type2", KeyItemInfo.TYPE_KEY);
            editor.putInt("main_item_type4", KeyItemInfo.TYPE_KEY);
            editor.putInt("main_item_type5", KeyItemInfo.TYPE_KEY);
            editor.putInt("main_item_type6", KeyItemInfo.TYPE_KEY);
            editor.putInt("main_item_type8", KeyItemInfo.TYPE_KEY);
            editor.putString("main_item_data2", String.valueOf(3));
            editor.putString("main_item_data4", String.valueOf(8));
            editor.putString("main_item_data5", String.valueOf(6));
            editor.putString("main_item_data6", String.valueOf(7));
            editor.putString("main_item_data8", String.valueOf(1));
        }


        // Recording the current version makes later constructions return early from this method.
        editor.putInt("init_version_code", currentVersionCode);
        editor.commit();
    }


    private boolean firstTimeOpenApp;

    /**
     * Reads preferences on each call instead of the cached field, so a value written by
     * setFirstTimeOpenApp shows at once.
     */
    public boolean getFirstTimeOpenApp() {
        return prefs.getBoolean("FirstTimeOpenApp", true);
    }

    public void setFirstTimeOpenApp(boolean firstTime) {
        prefs.edit().putBoolean("FirstTimeOpenApp", firstTime).commit();
    }


    public int getPanelColor() {
        // An unset key yields the near-black #151515.
        return prefs.getInt("PanelColor", Color.parseColor("#151515"));
    }

    public void setPanelColor(int color) {
        prefs.edit().putInt("PanelColor", color).commit();
    }


    //自动升级
    public boolean isAutoUpdateEnabled() {
        return prefs.getBoolean("enable_auto_update", true);
    }


    //是否启动assistntouch
    public boolean isAssistiveEnabled() {
        return prefs.getBoolean("enable_assisitive", true);
    }

    public void setAssistiveEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_assisitive", enabled).commit();
    }


    //是否启动开机自启动
    public void setBootStartEnabled(boolean bootStartEnabled) {

        prefs.edit().putBoolean("enable_boot_start", bootStartEnabled).commit();
    }

    public boolean isBootStartEnabled() {
        return prefs.getBoolean("enable_boot_start", true);
    }

    /**
     * Cached at construction; only setDotPosition changes it afterwards.
     */
    private int dotPosX;

    public int getDotPosX() {
        return dotPosX;
    }


    private int dotPosY;

    public int getDotPosY() {
        return dotPosY;
    }


    public int getDotSize() {
        return dotSize;
    }

    /**
     * Read with a default of 90 when the key was never set.
     */
    private int dotSize;

    public void setDotImageIndex(int index) {
        prefs.edit().putInt("DotImageName", index).commit();
    }

    /**
     * The stored value is an index into R.array.dot_image_name. A 0 resource there falls back to
     * entry 0, and any failure falls back to theme_icon_1.
     */
    public int getDotImageResId() {

        int dotImageIndex = 0;
        TypedArray array = null;
        try {
            dotImageIndex = prefs.getInt("DotImageName", 0);
            array = context.getResources().obtainTypedArray(R.array.dot_image_name);
            if (array.getResourceId(dotImageIndex, 0) != 0) {
                return array.getResourceId(dotImageIndex, 0);
            } else {
                return array.getResourceId(0, 0);
            }
        } catch (Exception e) {
            return R.drawable.theme_icon_1;

        } finally {
            // Recycled on every return path, once the ids are read.
            if (array != null) {
                array.recycle();
            }
        }


    }


    /**
     * Field and stored value change together, so getDotSize matches what the next construction
     * would read.
     */
    public void setDotSize(int size) {
        this.dotSize = size;
        prefs.edit().putInt("touch_dot_size", size).commit();
    }

    /**
     * The initializer is what remains if the constructor's read throws.
     */
    private float dotTransparency = 0.6f;

    public float getDotTransparency() {
        return dotTransparency;
    }


    public void setDotTransparency(float transparency) {
        this.dotTransparency = transparency;
        prefs.edit().putFloat("touch_dot_transparency", transparency).commit();
    }

    /**
     * Both coordinates go through one editor, so they are committed together and never stored
     * half-updated.
     */
    public void setDotPosition(int x, int y) {
        this.dotPosX = x;
        this.dotPosY = y;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("touch_dot_pos_x", x);
        editor.putInt("touch_dot_pos_y", y);
        editor.commit();
    }

    //是否启动震动
    private boolean vibratorEnabled;

    public void setVibratorEnabled(boolean enabled) {
        this.vibratorEnabled = enabled;
        prefs.edit().putBoolean("enable_virbator", enabled).commit();
    }

    /**
     * Defaults to true, as the constructor does for the same key.
     */
    public boolean isVibratorEnabled() {
        return prefs.getBoolean("enable_virbator", true);
    }


    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_notification", enabled).commit();
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("enable_notification", true);
    }

    /**
     * Set once in the constructor from enable_double_tap, default false.
     */
    private boolean doubleTapEnabled;

    public boolean isDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    private boolean longPressEnabled;

    /**
     * Writes through to both the field and enable_long_press, so isLongPressEnabled needs no
     * preference read.
     */
    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
        prefs.edit().putBoolean("enable_long_press", enabled).commit();
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    private boolean itemTextEnabled;

    public void setItemTextEnabled(boolean enabled) {
        this.itemTextEnabled = enabled;
        prefs.edit().putBoolean("enable_item_text", enabled).commit();
    }

    public boolean isItemTextEnabled() {
        return itemTextEnabled;
    }

    private boolean clickEventEnabled;

    public void setClickEventEnabled(boolean enabled) {
        this.clickEventEnabled = enabled;
        prefs.edit().putBoolean("enable_click_event", enabled).commit();
    }

    public boolean isClickEventEnabled() {
        return clickEventEnabled;
    }
//=======================KeyItems=========================

    public void loadKeyItems() {
        if (keyItemMap == null) {
            keyItemMap = new LinkedHashMap<>();
        } else {
            keyItemMap.clear();
        }
        for (int i = 1; i <= 9; ++i) {
            int type = prefs.getInt("main_item_type" + i, 0);
            String data = prefs.getString("main_item_data" + i, "");
            if (type == 0) {
                keyItemMap.put(i, null);
            } else {
                // The stored data string is passed as read, which is the empty string when the key
                // is missing.
                keyItemMap.put(i, KeyItemInfo.getKeyItemInfo(context, type, data));
            }
        }
    }

    /**
     * Returns the live map, not a copy, so it shares every change made by callers, setKeyItem and
     * loadKeyItems.
     */
    public Map<Integer, KeyItemInfo> getKeyItems() {
        return keyItemMap;
    }

    /**
     * Updates the map before persisting, so readers see the new item without a reload.
     * loadKeyItems reads back only slots 1 to 9, so another slot number stays in the map only
     * until the next reload.
     */
    public void setKeyItem(int i, int type, String data) {

        KeyItemInfo itemInfo = KeyItemInfo.getKeyItemInfo(context, type, data);
        keyItemMap.put(i, itemInfo);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("main_item_type" + i, type);
        editor.putString("main_item_data" + i, data);
        editor.commit();
    }

    //====================Touch Panel Setting==========================

    public ArrayList<ActionItem> getTouchPanelItems() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        try {
            String json = prefs.getString("Touch_panel_item", null);
            if (json == null || json.equalsIgnoreCase("")) {
                return defaultTouchPanelItems();
            } else {
                items = gson.fromJson(json, actionListType);
            }
            if (items == null) {
                return defaultTouchPanelItems();
            }
        } catch (Exception e) {
            return defaultTouchPanelItems();
        }
        return items;
    }


    /**
     * Nine entries. Positions 0, 2, 6 and 8 all hold the same MAIN_PANEL_CORNER_ITEM object, and
     * position 4 holds the center item.
     */
    private ArrayList<ActionItem> defaultTouchPanelItems() {
        ArrayList<ActionItem> values = new ArrayList<ActionItem>();
        {

            values.add(TouchPanelData.MAIN_PANEL_CORNER_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_TOP_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_CORNER_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_LEFT_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_CENTER_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_RIGHT_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_CORNER_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_BOTTOM_ITEM);
            values.add(TouchPanelData.MAIN_PANEL_CORNER_ITEM);
            return values;
        }
    }


    /**
     * Serialization or commit exceptions are printed and swallowed; the method returns normally
     * either way.
     */
    public void setTouchPanelItems(ArrayList<ActionItem> value) {
        try {
            prefs.edit().putString("Touch_panel_item", gson.toJson(value)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //====================Touch Panel Setting Menu Setting==========================

    public ArrayList<ActionItem> getTouchSettingPanelItems() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        try {
            String json = prefs.getString("Touch_setting_panel_item", null);
            if (json == null || json.equalsIgnoreCase("")) {
                return defaultTouchSettingPanelItems();
            } else {
                items = gson.fromJson(json, actionListType);
            }
            if (items == null) {
                return defaultTouchSettingPanelItems();
            }
        } catch (Exception e) {
            return defaultTouchSettingPanelItems();
        }
        return items;
    }


    /**
     * Nine distinct setting-panel constants, one per position from top left to bottom right.
     */
    private ArrayList<ActionItem> defaultTouchSettingPanelItems() {
        ArrayList<ActionItem> values = new ArrayList<ActionItem>();
        {

            values.add(TouchPanelData.SETTING_PANEL_TOP_LEFT_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_TOP_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_TOP_RIGHT_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_LEFT_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_CENTER_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_RIGHT_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_BOTTOM_LEFT_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_BOTTOM_ITEM);
            values.add(TouchPanelData.SETTING_PANEL_BOTTOM_RIGHT_ITEM);
            return values;
        }
    }


    public void setTouchSettingPanelItems(ArrayList<ActionItem> value) {
        try {
            prefs.edit().putString("Touch_setting_panel_item", gson.toJson(value)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //====================Touch Panel App (fav) Items==========================

    public ArrayList<AppInfo> getTouchFavPanelItems() {
        ArrayList<AppInfo> items = new ArrayList<AppInfo>();
        try {
            String json = prefs.getString("Touch_Fav_Panel_Item", null);
            if (json == null || json.equalsIgnoreCase("")) {
                return defaultTouchFavPanelItems();
            } else {
                items = gson.fromJson(json, appListType);
            }
            if (items == null) {
                return defaultTouchFavPanelItems();
            }
        } catch (Exception e) {
            return defaultTouchFavPanelItems();
        }
        return items;
    }


    /**
     * Nine entries: the shared ADD_APP object everywhere except index 4, which holds DO_BACK.
     */
    private ArrayList<AppInfo> defaultTouchFavPanelItems() {
        ArrayList<AppInfo> values = new ArrayList<>();
        {


            values.add(AppInfo.ADD_APP);
            values.add(AppInfo.ADD_APP);
            values.add(AppInfo.ADD_APP);

            values.add(AppInfo.ADD_APP);
            values.add(AppInfo.DO_BACK);
            values.add(AppInfo.ADD_APP);

            values.add(AppInfo.ADD_APP);
            values.add(AppInfo.ADD_APP);
            values.add(AppInfo.ADD_APP);
            return values;
        }
    }


    public void setTouchFavPanelItems(ArrayList<AppInfo> value) {
        try {
            prefs.edit().putString("Touch_Fav_Panel_Item", gson.toJson(value)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //=======================手势操作设置============================
    public void setGestureOneClick(String actionText) {
        try {
            prefs.edit().putString("Touch_gesture_oneclick", actionText).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setGestureDoubleClick(String actionText) {
        try {
            prefs.edit().putString("Touch_gesture_doubleclick", actionText).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGestureLongPress(String actionText) {
        try {
            prefs.edit().putString("Touch_gesture_longpress", actionText).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With no stored value this returns the current resource text for OpenPanel; a stored value is
     * returned exactly as it was saved.
     */
    public String getGestureOneClick() {
        String item = context.getString(R.string.OpenPanel);
        try {
            item = prefs.getString("Touch_gesture_oneclick", context.getString(R.string.OpenPanel));
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Same lookup as getGestureOneClick, defaulting to the Recent string.
     */
    public String getGestureDoubleClick() {
        String item = context.getString(R.string.Recent);
        try {
            item = prefs.getString("Touch_gesture_doubleclick", context.getString(R.string.Recent));
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Same lookup, defaulting to the HideButton string.
     */
    public String getGestureLongPress() {
        String item = context.getString(R.string.HideButton);
        try {
            item = prefs.getString("Touch_gesture_longpress", context.getString(R.string.HideButton));
        } catch (Exception e) {
        }
        return item;
    }

}
