/*
 * Checks and requests the permissions and special access the app relies on: drawing over other
 * apps, its accessibility service, writing system settings, camera, storage and notification
 * policy access. The version-gated checks return true below API 23, where these are granted at
 * install, and ask the platform from API 23 on. Requests either open the matching system settings
 * screen or, for camera and storage, ask through ActivityCompat. Both dialogs are shown as overlay
 * windows so they can appear without an Activity, and their confirm buttons dismiss before
 * starting the next screen in a new task.
 */
package com.bravoria.assistive.touch.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravoria.assistive.touch.R;

public class PermissionHelper {
    Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * When the permission is missing, this opens the overlay settings screen as a side effect and
     * returns false. Unlike the other launches here, it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    public boolean checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                context.startActivity(intent);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns true only when the global accessibility switch is on and this app's service is
     * listed among the enabled services.
     */
    public boolean isAccessibilityServiceEnabled() {
        // Stays 0 if the setting is missing, which leads to false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("CanvasViewWrapper", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("CanvasViewWrapper", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled-services setting is a colon-separated list of package/class names;
        // "a/b.S:c/d.T" splits into "a/b.S" and "c/d.T".
        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            Log.d("CanvasViewWrapper", "***ACCESSIBILIY IS ENABLED***: ");
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("CanvasViewWrapper", "Setting: *** " + settingValue);

            if (settingValue != null) {

                stringColonSplitter.setString(settingValue);

                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();

                    Log.d("CanvasViewWrapper", "Setting: " + accessibilityService);
                    // Compares case-insensitively against one fixed component name, so the service
                    // counts only under that exact package and class.
                    if (accessibilityService.equalsIgnoreCase("com.easy.touch.assistivetouch/com.bravoria.assistive.touch.Service.MyAccessibilityService")) {
                        Log.d("CanvasViewWrapper", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
            Log.d("CanvasViewWrapper", "***END***");
        } else {
            Log.d("CanvasViewWrapper", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }


    public void showAccessibilityPermissionDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accessibility_permission);
        // An overlay window type lets the dialog show without an Activity window.
        // TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT from API 26, and both need overlay
        // permission.
        dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);


        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismisses before launching. NEW_TASK is needed because the context may not be an
        // Activity.
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });

        // A failed show, such as one without overlay permission, is printed rather than thrown to
        // the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showTipDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tip);
        dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView txt_hint_2 = dialog.findViewById(R.id.txt_hint_2);
        // FROM_HTML_MODE_LEGACY exists only from API 24; older versions use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txt_hint_2.setText(Html.fromHtml(context.getResources().getString(R.string.str_tip_uninstall_2), Html.FROM_HTML_MODE_LEGACY));
        } else {
            txt_hint_2.setText(Html.fromHtml(context.getResources().getString(R.string.str_tip_uninstall_2)));
        }
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);


        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Opens AuxiliaryActivity in a new task once the dialog has closed.
                Intent it = new Intent(context, AuxiliaryActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Log.d("DeviceAdministartor", "DeviceAdministratorPermissionDialog: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Only reports the state; requestWriteSystemSettings is the variant that also opens settings.
     */
    public boolean canWriteSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    public boolean requestWriteSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens this app's own page instead of the general list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Checked at runtime from API 23 on; earlier versions grant manifest permissions at install.
     */
    public boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Casts the context to Activity, so this throws ClassCastException unless the helper was built
     * with an Activity. The result arrives in that Activity's onRequestPermissionsResult with
     * request code 1298.
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1298);
    }


    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void requestStoragePermission() {
        // Shares request code 1298 with the camera request, so a result handler must tell the two
        // apart by the permissions array.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1298);
    }

    public boolean isNotificationPolicyGranted() {
        // Fetched before the version check; isNotificationPolicyAccessGranted itself exists only
        // from API 23.
        NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (n.isNotificationPolicyAccessGranted()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Opens the system do-not-disturb access list; the user grants access there, and no result
     * comes back to this method.
     */
    public void requestNotificationPolicyAccess() {
        Intent intent = new Intent(
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
