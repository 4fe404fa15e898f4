package com.bravoria.assistive.touch.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.ui.LockReceiver;

/**
 * Opens with no title only to lock the screen or to ask for device-admin rights, and finishes
 * itself once it has locked or the admin screen has answered.
 */
public class AuxiliaryActivity extends Activity {

	DevicePolicyManager policyManager;
	ComponentName adminComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		checkAdminAndLock();
	}

	private void checkAdminAndLock() {
		policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockReceiver.class);
		
		// lockNow requires the LockReceiver admin to be active; without it the call is refused, so
		// activation is requested first.
		boolean admin = policyManager.isAdminActive(adminComponent);
		if (admin) {
			policyManager.lockNow();
			finish();
			
		} else {
			requestAdminActivation(adminComponent);
		}
	}

	private void requestAdminActivation(ComponentName adminComponent) {

		Intent adminActivation = new Intent(	DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		adminActivation.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		adminActivation.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.str_lock_screen_expalain));

		startActivityForResult(adminActivation, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The admin screen's answer: locks when activation succeeded, otherwise just closes.
		if (policyManager.isAdminActive(adminComponent)) {
			policyManager.lockNow();
			finish();
		}
		finish();
	}
}
