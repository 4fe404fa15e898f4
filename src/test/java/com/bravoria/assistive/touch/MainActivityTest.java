package com.bravoria.assistive.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithSavedSettingsAndStartsThePendingDot() throws Exception {
        settings().setBootStartEnabled(false);
        ShadowSettings.setCanDrawOverlays(true);
        createService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);

        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txt_app_version)).getText().toString());
        assertEquals(false, ((CheckBox) activity.findViewById(R.id.enable_boot_checkbox)).isChecked());
        assertNotNull(MainActivity.touchService);
        assertTrue(MainActivity.touchService.isRunning());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.assistive_onoff_switch)).isChecked());
        assertNotNull(dot());
    }
}
