/*
 * Supplies the pages of a two-tab panel editor: position 0 builds the main-menu fragment and
 * position 1 the settings-menu fragment, while the caller decides how many pages exist.
 */
package com.bravoria.assistive.touch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravoria.assistive.touch.panel.PanelMainMenuFragment;
import com.bravoria.assistive.touch.panel.PanelSettingsFragment;

public class PanelPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page count supplied by the caller and returned unchanged by getCount.
     */
    int pageCount;

    public PanelPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields null.
        switch (position) {
            case 0:
                return new PanelMainMenuFragment();
            case 1:
                return new PanelSettingsFragment();
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return pageCount;
    }
}
