/*
 * Checks how AppSettings fills and keeps its stored panel and key-slot data. Defaults are written
 * only on first install or a version rise, saved panels round-trip, and unreadable stored JSON
 * falls back to the defaults. The last test covers ClearRamController's one-minute boost
 * cool-down, including a last-boost time set in the future.
 */
package com.bravoria.assistive.touch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravoria.assistive.touch.AppTest;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.TouchPanel.controller.ClearRamController;
import com.bravoria.assistive.touch.bean.AppInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsTest extends AppTest {

    /**
     * Maps items to their labels so a whole panel can be compared with one list.
     */
    private static List<String> labels(List<ActionItem> items) {
        List<String> labels = new ArrayList<>();
        for (ActionItem item : items) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    @Test
    public void firstInstallWritesTheDefaultKeySlotsOnlyOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppSettings settings = settings();
        // First install stores init_version_code 1 alongside the default slots.
        assertEquals(1, prefs.getInt("init_version_code", -1));
        // Slot 1 has no default item, while slots 2, 4, 5, 6 and 8 hold Back, Lock, Favor, Recent
        // and Home.
        assertNull(settings.getKeyItems().get(1));
        assertEquals("Back", settings.getKeyItems().get(2).getTitle());
        assertEquals("Lock", settings.getKeyItems().get(4).getTitle());
        assertEquals("Favor", settings.getKeyItems().get(5).getTitle());
        assertEquals("Recent", settings.getKeyItems().get(6).getTitle());
        assertEquals("Home", settings.getKeyItems().get(8).getTitle());

        // A later start keeps the user's slots.
        settings.setKeyItem(2, 3, "1");
        // A second AppSettings reads Home in slot 2 instead of resetting it to Back, so defaults
        // are not rewritten at an unchanged version.
        assertEquals("Home", new AppSettings(app).getKeyItems().get(2).getTitle());

        // A downgrade writes nothing and keeps the higher stored version.
        prefs.edit().putInt("init_version_code", 5).putInt("main_item_type2", 0).commit();
        assertNull(new AppSettings(app).getKeyItems().get(2));
        assertEquals(5, prefs.getInt("init_version_code", -1));
    }

    @Test
    public void panelsFallBackToTheirDefaultsAndKeepWhatIsSaved() {
        AppSettings settings = settings();
        // The main panel's nine default labels, in grid order.
        assertEquals(List.of("None", "Notification", "None", "Favor", "Home", "Setting", "None", "Lock", "None"),
                labels(settings.getTouchPanelItems()));
        assertEquals("Back Setting", settings.getTouchSettingPanelItems().get(4).getLabel());
        ArrayList<AppInfo> favourites = settings.getTouchFavPanelItems();
        // The favourites panel defaults to nine apps, with AddApp at index 0 and Back at index 4.
        assertEquals(9, favourites.size());
        assertEquals("Back", favourites.get(4).getName());
        assertEquals("AddApp", favourites.get(0).getName());

        ArrayList<ActionItem> items = settings.getTouchPanelItems();
        items.set(0, TouchPanelData.wifiItem);
        settings.setTouchPanelItems(items);
        // A saved item reads back at the same index.
        assertEquals("Wi-Fi", settings.getTouchPanelItems().get(0).getLabel());

        // Unreadable stored panels give the defaults again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("Touch_panel_item", "not json").putString("Touch_setting_panel_item", "{").commit();
        // The same settings object now sees the broken JSON, so the getters read preferences on
        // each call and fall back to the defaults when parsing fails.
        assertEquals("None", settings.getTouchPanelItems().get(0).getLabel());
        assertEquals("Back Setting", settings.getTouchSettingPanelItems().get(4).getLabel());
    }

    @Test
    public void boostCoolDownLastsAMinuteAndIgnoresAClockSetBack() {
        assertFalse(ClearRamController.wasBoostedRecently());
        ClearRamController.markBoosted();
        assertTrue(ClearRamController.wasBoostedRecently());
        // 61000 ms ago is past the 60-second window, so it is no longer recent.
        ClearRamController.lastBoostTime = System.currentTimeMillis() - 61000;
        assertFalse(ClearRamController.wasBoostedRecently());
        // A last boost 10 s in the future, as after the clock is set back, also counts as not
        // recent.
        ClearRamController.lastBoostTime = System.currentTimeMillis() + 10000;
        assertFalse(ClearRamController.wasBoostedRecently());
    }
}
