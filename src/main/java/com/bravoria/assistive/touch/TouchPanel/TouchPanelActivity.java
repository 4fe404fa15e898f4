/*
 * Panel settings screen: a toolbar titled "Panel Setting" with an up arrow, a ViewPager filled by
 * PanelPagerAdapter, and a banner ad loaded through AdManager. It also declares the click callback
 * interface, which reports a position and its ActionItem.
 */
package com.bravoria.assistive.touch.TouchPanel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.ads.AdManager;
import com.bravoria.assistive.touch.adapter.PanelPagerAdapter;
import com.google.android.gms.ads.AdView;

public class TouchPanelActivity extends AppCompatActivity {
    private  AdView adView;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_touchpanel);
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("Panel Setting");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before it;
        // swapping the order would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ViewPager viewPager=findViewById(R.id.pager);
        viewPager.setAdapter(new PanelPagerAdapter(getSupportFragmentManager(),2));

        adManager=new AdManager(this);
        adView = findViewById(R.id.adView);
        adManager.loadBanner(adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity instead of navigating to a parent, and the item is
        // still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnItemClickListener{
        public void onClick(int position,ActionItem item);
    }
}
