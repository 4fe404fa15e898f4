/*
 * Lets the user choose which panel action runs for a single click, a double click and a long
 * press, and shows the current choice for each. initViews fills the three labels from AppSettings
 * and routes row taps to onClick, which opens showActionDialog with that row's index. The dialog
 * lists TouchPanelData's panel items through a reused ActionAdapter. A pick comes back to
 * actionListener, which saves the item's label for that gesture, refreshes the row's text and
 * dismisses the dialog. A banner ad is loaded at start, and showRandomBanner is called after each
 * pick.
 */
package com.bravoria.assistive.touch.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.ads.AdManager;
import com.bravoria.assistive.touch.adapter.ActionAdapter;
import com.bravoria.assistive.touch.util.AppSettings;
import com.google.android.gms.ads.AdView;

public class GesturesActivity extends AppCompatActivity implements View.OnClickListener {
	
	private AppSettings appPrefs;

    private AdView adView;
    private AdManager adManager;
	
	RelativeLayout oneClickLayout, doubleClickLayout, longPressLayout;
	TextView oneClickText, doubleClickText, longPressText;
	private Dialog dialog;
	private ActionAdapter actionAdapter;
	/**
	 * These values double as the position set on the adapter and the switch cases in
	 * actionListener.
	 */
	private final int oneClickIndex = 0, doubleClickIndex = 1, longPressIndex = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestures);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Gesture Setting");
        setSupportActionBar(toolbar);
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		
		// appPrefs must be set before initViews, which reads the saved gesture labels from it.
		appPrefs = AppSettings.getInstance(this);
		initViews();



        adManager = new AdManager(this);

        adView = findViewById(R.id.adView);
        adManager.loadBanner(adView);

    }
	
	private void initViews() {
		oneClickLayout = findViewById(R.id.oneclick_layout);
		doubleClickLayout = findViewById(R.id.doubleclick_layout);
		longPressLayout = findViewById(R.id.longpress_layout);
		
		oneClickText = findViewById(R.id.txt_oneclick_currentItem);
		doubleClickText = findViewById(R.id.txt_doubleclick_currentItem);
		longPressText = findViewById(R.id.txt_longpress_currentItem);
		
		// Each row shows the stored string as is, which is the same label text actionListener
		// saves from the chosen item.
		oneClickText.setText(appPrefs.getGestureOneClick());
		doubleClickText.setText(appPrefs.getGestureDoubleClick());
		longPressText.setText(appPrefs.getGestureLongPress());
		
		oneClickLayout.setOnClickListener(this);
		doubleClickLayout.setOnClickListener(this);
		longPressLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oneclick_layout:
			showActionDialog(oneClickIndex);
			break;
		case R.id.doubleclick_layout:
			showActionDialog(doubleClickIndex);
			break;
		case R.id.longpress_layout:
			showActionDialog(longPressIndex);
			break;

		default:
			break;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow closes the screen, but super is still called and its result
        // returned.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Works only after showActionDialog has run, since it dismisses the dialog field, which holds
     * the most recently built dialog.
     */
    TouchPanelActivity.OnItemClickListener actionListener = new TouchPanelActivity.OnItemClickListener() {
		
		@Override
		public void onClick(int position, ActionItem item) {
			switch (position) {
			case oneClickIndex:
				// The label is saved first and then read back, so the row shows exactly what
				// AppSettings returns.
				appPrefs.setGestureOneClick(item.getLabel());
				oneClickText.setText(appPrefs.getGestureOneClick());
				break;
			case doubleClickIndex:
				appPrefs.setGestureDoubleClick(item.getLabel());
                doubleClickText.setText(appPrefs.getGestureDoubleClick());
				break;
			case longPressIndex:
				appPrefs.setGestureLongPress(item.getLabel());
				longPressText.setText(appPrefs.getGestureLongPress());
				
				break;

			default:
				break;
			}

            // Runs after every pick, whichever gesture was changed.
            adManager.showRandomBanner(adView, 5);

			dialog.dismiss();
		}
	};
	
	private void showActionDialog(int pos) {
		// A new Dialog is built on every call, while the adapter below is kept across calls.
		dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_touchpanel_action);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
        // The adapter is built only once. Its listener and position are set again on each call,
        // and that position is what tells actionListener which gesture the dialog is for.
        if(actionAdapter == null)
            actionAdapter = new ActionAdapter(this, "MainMenu", TouchPanelData.getPanelItems(), MainActivity.touchService);
		actionAdapter.setClickListener(actionListener);
		actionAdapter.setPosition(pos);
		
		RecyclerView recyclerView = dialog.findViewById(R.id.floating_icon_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Two columns of actions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(GesturesActivity.this,2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(actionAdapter);
		// Any exception from show is caught and dropped, so the activity keeps running with no
		// dialog shown.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

}
