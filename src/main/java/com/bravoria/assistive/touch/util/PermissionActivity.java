/*
 * Shows an empty transparent layout with no title and asks for camera or storage permission
 * through PermissionHelper, chosen by the "PermissionType" extra. It finishes when the permission
 * result with request code 1298 comes back.
 */
package com.bravoria.assistive.touch.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class PermissionActivity extends Activity {

	private PermissionHelper permissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainLayout);

		permissionHelper = new PermissionHelper(this);

		// Compared case-insensitively, and any other value requests nothing.
		String permissionType = getIntent().getStringExtra("PermissionType");

		if (permissionType.equalsIgnoreCase("Camera")) {
			ensureCameraPermission();

		} else if (permissionType.equalsIgnoreCase("Storage")) {
			if (!permissionHelper.hasStoragePermission()) {
				permissionHelper.requestStoragePermission();
			}

		}

	}

	private void ensureCameraPermission() {

		if (permissionHelper.hasCameraPermission()) {
			// have permission;

		} else {
			permissionHelper.requestCameraPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results for 1298 close the activity, and other request codes leave it open.
		if (requestCode == 1298) {
			finish();
		}
	}

}
