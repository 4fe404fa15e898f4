/*
 * Main settings screen that binds to the touch service, shows whether it runs and forwards the
 * user's changes to it. onCreate sets up fonts, screen size, ads and views. While the service is
 * not known to run and overlay permission is granted, onResume binds through the application
 * context one second later. The connection callback stores the binder in the static touchService,
 * enables the controls and shows the running state. Clicks either toggle the service, flip stored
 * settings and call reloadSettings, or open sub-screens under request code 100, whose
 * non-cancelled results also trigger a reload; onDestroy drops a pending bind and unbinds only if
 * this screen bound.
 */
package com.bravoria.assistive.touch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.assistive.touch.Activity.GesturesActivity;
import com.bravoria.assistive.touch.Activity.SettingsTouchDotActivity;
import com.bravoria.assistive.touch.Service.AssistiveTouchService;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.ads.AdManager;
import com.bravoria.assistive.touch.adapter.IconAdapter;
import com.bravoria.assistive.touch.dialog.DeactivateDialog;
import com.bravoria.assistive.touch.dialog.UninstallDialog;
import com.bravoria.assistive.touch.ui.LockReceiver;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.LauncherAppCache;
import com.bravoria.assistive.touch.util.Logger;
import com.bravoria.assistive.touch.util.PermissionHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.thebluealliance.spectrum.SpectrumDialog;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null before onServiceConnected and after onServiceDisconnected; the calls in this class
     * check it first, except that showIconDialog hands it to IconAdapter as it is.
     */
    public static IAssistiveTouchService touchService;

    private SwitchCompat assistiveSwitch;

    private LinearLayout iconLayout;
    private LinearLayout sizeLayout;
    private LinearLayout gesturesLayout;
    private LinearLayout floatingMenuLayout;
    private LinearLayout menuColorLayout;

    private SwitchCompat notificationSwitch;
    private SwitchCompat feedbackSwitch;
    private RelativeLayout notificationLayout;
    private RelativeLayout vibrateLayout;

    private Toolbar toolbar;
    private DrawerLayout navigationDrawer;

    private Button serviceStartStopButton;
    private Button settingsTouchPanelButton;

    /**
     * Last value returned by isRunning. It decides in onClick whether a tap stops or starts the
     * service, and in onResume whether to bind.
     */
    private boolean serviceRunning;
    /** Whether this screen bound the service; the static touchService may be an earlier screen's. */
    private boolean bound;
    private DrawerLayout drawerLayout;

    PermissionHelper permissionHelper;

    /**
     * Created while the activity is constructed on the main thread, so the delayed bind posted in
     * onResume runs on that thread.
     */
    private Handler handler = new Handler();

    public Dialog iconDialog;
    /**
     * Static, so the fonts loaded in onCreate can be reached from elsewhere; every onCreate loads
     * them again.
     */
    public static Typeface mediumTypeface, regularTypeface;
    private AppSettings settings;

    private AdManager adManager;
    AdView adView;

    AssistiveTouchApplication application = null;

    /**
     * Saves the boot-start choice as soon as the checkbox changes; any other id falls through with
     * no effect.
     */
    private CompoundButton.OnCheckedChangeListener bootCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.enable_boot_checkbox:
                    settings.setBootStartEnabled(isChecked);
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("MainActivity", "onServiceDisconnected");
            // Only the handle is cleared here; the controls enabled in onServiceConnected stay
            // enabled and serviceRunning keeps its last value.
            touchService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debug("MainActivity", "onServiceConnected");
            // These four controls start disabled in initViews and are enabled only here, once a
            // binder has arrived.
            serviceStartStopButton.setEnabled(true);
            assistiveSwitch.setEnabled(true);
            sizeLayout.setEnabled(true);
            settingsTouchPanelButton.setEnabled(true);
            // Gives the service object itself when it runs in this process, otherwise a Proxy
            // whose calls block until the service replies.
            touchService = IAssistiveTouchService.Stub.asInterface(binder);

            try {
                serviceRunning = touchService.isRunning();
                try {
                    // A pending auto-start is consumed once and starts the service
                    if (settings.isAssistiveEnabled()) {
                        settings.setAssistiveEnabled(false);
                        touchService.start();
                        serviceRunning = touchService.isRunning();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateServiceState(true);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                Logger.debug("MainActivity", "service is running:" + serviceRunning);

                // After a consumed auto-start the flag is already false at this point, so this
                // branch runs in both cases and shows whatever isRunning last returned.
                if (!settings.isAssistiveEnabled()) {
                    updateServiceState(serviceRunning);
                }

            } catch (RemoteException e) {
                // If the first isRunning call fails, the controls stay enabled but the displayed
                // state is left as initViews set it.
                Logger.error("MainActivity", "", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The Mobile Ads SDK is initialised with the app id from resources before AdManager loads
        // the banner.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        permissionHelper = new PermissionHelper(this);

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Easy Touch");
        setSupportActionBar(toolbar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen size in pixels goes into application-wide statics; this screen records it only in
        // onCreate, so a later rotation does not update it here.
        AssistiveTouchApplication.screenHeight = metrics.heightPixels;
        AssistiveTouchApplication.screenWidth = metrics.widthPixels;

        adManager = new AdManager(this);
        adManager.fetchRemoteConfig();

        adView = findViewById(R.id.adView);
        adManager.loadBanner(adView);

        // initServices must run before initViews, which reads settings for the checkbox and both
        // switches.
        initServices();
        initViews();
        initDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each qualifying resume posts another bind one second later, and onDestroy clears any
        // that have not run yet.
        if (!serviceRunning && permissionHelper.checkOverlayPermission()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bindTouchService();
                }
            }, 1000);
        }

        // Passes a fixed argument of 7 to the banner rotation on every resume.
        adManager.showRandomBanner(adView, 7);

    }

    private void initServices() {
        application = (AssistiveTouchApplication) getApplication();
        settings = AppSettings.getInstance(this);
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        TextView txtVersion = findViewById(R.id.txt_app_version);

        try {
            // Any failure to read versionName hides the version line instead of showing an empty
            // label.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText("Version " + version);

        } catch (Exception e) {
            txtVersion.setVisibility(View.GONE);
        }

        assistiveSwitch = findViewById(R.id.assistive_onoff_switch);
        assistiveSwitch.setEnabled(false);
        assistiveSwitch.setOnClickListener(this);
        iconLayout = findViewById(R.id.floating_icon_icon);
        sizeLayout = findViewById(R.id.floating_icon_size);
        gesturesLayout = findViewById(R.id.floating_icon_gestures);
        floatingMenuLayout = findViewById(R.id.floating_menu_layout);
        menuColorLayout = findViewById(R.id.floating_menu_color);
        sizeLayout.setEnabled(false);

        iconLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        gesturesLayout.setOnClickListener(this);
        floatingMenuLayout.setOnClickListener(this);
        menuColorLayout.setOnClickListener(this);

        serviceStartStopButton = findViewById(R.id.service_start_stop_btn);
        serviceStartStopButton.setEnabled(false);
        serviceStartStopButton.setOnClickListener(this);
        settingsTouchPanelButton = findViewById(R.id.main_settings_touch_panel_btn);
        settingsTouchPanelButton.setEnabled(false);
        settingsTouchPanelButton.setOnClickListener(this);

        CheckBox enableServiceOnBootCheckBox = findViewById(R.id.enable_boot_checkbox);
        // The stored value is set before the listener is attached, so this initial setChecked does
        // not write the setting back.
        enableServiceOnBootCheckBox.setChecked(settings.isBootStartEnabled());
        enableServiceOnBootCheckBox.setOnCheckedChangeListener(bootCheckListener);

        notificationSwitch = findViewById(R.id.shownoti_onoff_switch);
        feedbackSwitch = findViewById(R.id.feedback_onoff_switch);
        notificationSwitch.setOnClickListener(this);
        feedbackSwitch.setOnClickListener(this);
        notificationLayout = findViewById(R.id.utilities_noti_layout);
        vibrateLayout = findViewById(R.id.utilities_vibrate_layout);
        notificationLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        // setChecked fires no click listener, so restoring the switches here leaves the stored
        // values untouched.
        notificationSwitch.setChecked(settings.isNotificationEnabled());
        feedbackSwitch.setChecked(settings.isVibratorEnabled());

    }

    private void initDrawer() {
        navigationDrawer = findViewById(R.id.drawer_layout);
        // The overridden drawer callbacks only call super, so this acts as a plain toggle tied to
        // the toolbar.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, navigationDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }


        };
        navigationDrawer.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match whether the drawer is currently open.
        drawerToggle.syncState();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A bind still waiting from onResume would bind after this screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (bound) {
            // The binding was made on the application context, so it must be released there too.
            // Unbinding only happens when this screen bound.
            getApplicationContext().unbindService(serviceConnection);
        }
        if (AssistiveTouchApplication.getAdIndexEnabled()) {
            adManager.showAds();
        }

        // Clears LauncherAppCache whenever this screen is destroyed.
        LauncherAppCache.clearCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Falls back to 4 when getAdIndex throws; the interstitial is requested for every result,
        // before the cancel check.
        int randomNum = 4;
        try {
            randomNum = AssistiveTouchApplication.getAdIndex();
        } catch (Exception e) {
        }
        adManager.showRandomInterstitial(randomNum);
        // A cancelled screen changed nothing, so settings are not reloaded.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            // Every sub-screen opened from onClick uses request code 100, so a saved change in any
            // of them leads to a reload.
            case 100:
                // With no binder the change stays stored but is not pushed to the service now.
                if (touchService != null) {
                    try {
                        touchService.reloadSettings();
                        randomNum = 4;
                        try {
                            randomNum = AssistiveTouchApplication.getAdIndex();
                        } catch (Exception e) {
                        }
                        adManager.showRandomInterstitial(randomNum);
                    } catch (RemoteException e) {
                        Logger.error("MainActivity", "", e);
                    }
                }
                break;

        }
    }

    private void updateServiceState(boolean isRunning) {
        // Button label and switch follow one flag; for example, true gives the stop label and a
        // checked switch.
        serviceStartStopButton.setText(isRunning ? R.string.stop_service : R.string.start_service);
        assistiveSwitch.setChecked(isRunning);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.others_more_apps:
            case R.id.moreAppsDrawerMenu:
                try {
                    // Analytics failures are swallowed so that the link still opens.
                    Answers.getInstance().logCustom(new CustomEvent("MoreApps Clicked"));
                } catch (Exception e) {
                }
                String url = getString(R.string.more_from_us);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;


            case R.id.others_rate_app:
            case R.id.rateUsDrawerMenu:
                rateApp();
                break;

            case R.id.others_uninstall:
                // Uninstalling starts from a dialog rather than going straight to uninstallApp.
                new DeactivateDialog(this);
                break;

            case R.id.shareDrawerMenu:

                shareApp();
                break;

            case R.id.others_privacy_policy:
            case R.id.privacyPolicyDrawerMenu:

                String privacyUrl = getString(R.string.privacy_policy);
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse(privacyUrl));
                startActivity(privacyIntent);
                break;

            case R.id.assistive_touch_layout:
            case R.id.assistive_onoff_switch:
            case R.id.service_start_stop_btn:

                // All three controls share this path; without overlay permission a tap changes no
                // service state.
                if (permissionHelper.checkOverlayPermission()) {
                    int randomNum = 4;
                    try {
                        randomNum = AssistiveTouchApplication.getAdIndex();
                    } catch (Exception e) {
                    }
                    adManager.showRandomInterstitial(randomNum);
                    if (touchService != null) {
                        try {
                            // The action comes from serviceRunning: true stops, false starts. The
                            // state is then read back with isRunning rather than assumed, so a
                            // start that fails still shows as off.
                            if (serviceRunning) {
                                touchService.stop();
                            } else {
                                touchService.start();
                            }
                            serviceRunning = touchService.isRunning();
                            updateServiceState(serviceRunning);
                        } catch (RemoteException e) {
                            Logger.error("MainActivity", "", e);
                        }
                    } else {
                        Logger.debug("MainActivity", "mService == null");
                    }
                }
                break;
            case R.id.floating_icon_icon:

                showIconDialog();
                break;
            case R.id.floating_icon_size:

                // Sub-screens are opened under request code 100 so that onActivityResult reloads
                // settings after them.
                startActivityForResult(new Intent(MainActivity.this, SettingsTouchDotActivity.class), 100);
                break;
            case R.id.floating_icon_gestures:

                startActivityForResult(new Intent(MainActivity.this, GesturesActivity.class), 100);
                break;
            case R.id.floating_menu_layout:
            case R.id.main_settings_touch_panel_btn:

                startActivityForResult(new Intent(MainActivity.this, TouchPanelActivity.class), 100);
                break;

            case R.id.feedback_onoff_switch:
            case R.id.utilities_vibrate_layout:

                // Flips the stored vibration flag and sets the switch to match; a tap on the
                // switch itself has already toggled it, and setChecked brings it in line with what
                // was stored.
                if (!settings.isVibratorEnabled()) {
                    settings.setVibratorEnabled(true);
                    feedbackSwitch.setChecked(true);
                } else {
                    settings.setVibratorEnabled(false);
                    feedbackSwitch.setChecked(false);
                }
                break;
            case R.id.floating_menu_color:

                showColorPicker();
                break;
            case R.id.shownoti_onoff_switch:
            case R.id.utilities_noti_layout:

                if (!settings.isNotificationEnabled()) {
                    settings.setNotificationEnabled(true);
                    notificationSwitch.setChecked(true);
                } else {
                    settings.setNotificationEnabled(false);
                    notificationSwitch.setChecked(false);
                }

                // Only the notification toggle is pushed to the service at once; the vibration
                // toggle above is saved without a reload.
                if (touchService != null) {
                    try {
                        touchService.reloadSettings();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
        // Runs after every click, so drawer menu items leave the drawer closed once they have
        // acted.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void rateApp() {
        // The store page address is built from this package's name at call time.
        String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download the best Assistive Touch : \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
        // The chooser makes the user pick the sharing app each time instead of using a default.
        startActivity(Intent.createChooser(sendIntent, "Share App!"));
    }

    public void deactivateDeviceAdmin() {
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(this, LockReceiver.class);
        // Android will not uninstall a package whose device admin is still active, so the admin is
        // removed before UninstallDialog is shown.
        policyManager.removeActiveAdmin(adminComponent);

        new UninstallDialog(this);

        adManager.showRandomInterstitial(1);
    }

    public void uninstallApp() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Uninstall Clicked"));
        } catch (Exception e) {
        }
        adManager.showRandomInterstitial(1);
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE with a package URI asks the system to uninstall this app; the user
        // confirms on the system screen.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @SuppressLint("ResourceType")
    private void showColorPicker() {

        // Used only if reading the stored panel colour throws.
        int selectedColor = Color.parseColor("#151515");
        try {
            selectedColor = settings.getPanelColor();
        } catch (Exception e) {
        }

        // The dialog dismisses on selection, so one tap both saves and closes.
        new SpectrumDialog.Builder(this).setColors(R.array.demo_colors).setSelectedColor(selectedColor).setDismissOnColorSelected(true).setOutlineWidth(0).setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(boolean positiveResult, int color) {
                if (positiveResult) {
                    Log.d("MainActivity", "onColorSelected: #" + Integer.toHexString(color).toUpperCase());
                    // Saved before reloadSettings because that call carries no colour; the service
                    // has to read it from storage.
                    settings.setPanelColor(color);

                    if (touchService != null) {
                        try {
                            touchService.reloadSettings();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Dialog cancelled", Toast.LENGTH_SHORT).show();
                }
            }
        }).build().show(getSupportFragmentManager(), "dialog_demo_1");
    }

    private void showIconDialog() {
        // A new Dialog is built on each call, and the public iconDialog field points to the latest
        // one.
        iconDialog = new Dialog(this);

        iconDialog.setCancelable(true);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iconDialog.setContentView(R.layout.dialog_select_icon);
        iconDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        iconDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        iconDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The adapter receives whatever touchService holds now, which is null if the service has
        // not been bound yet.
        IconAdapter adapter = new IconAdapter(MainActivity.this, settings, touchService);

        RecyclerView iconGridView = iconDialog.findViewById(R.id.floating_icon_recyclerview);

        iconGridView.setHasFixedSize(true);
        // Icons are laid out four to a row.
        iconGridView.setLayoutManager(new GridLayoutManager(MainActivity.this, 4));
        iconGridView.setAdapter(adapter);

        try {
            // Any exception from show is swallowed, and the dialog simply does not appear.
            iconDialog.show();
        } catch (Exception e) {
        }
    }

    private void bindTouchService() {
        Logger.debug("MainActivity", "connect ...");
        Intent intent = new Intent(MainActivity.this, AssistiveTouchService.class);
        // BIND_AUTO_CREATE creates the service if needed. bindService returns false when binding
        // fails, which keeps bound false so that onDestroy skips unbinding.
        bound = getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; only QUIT calls finish, and cancelling the dialog
        // keeps the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate Assistive Touch");
        builder.setMessage("Do you like Assistive Touch? Would you give your rating and help us make the app even better?");
        builder.setCancelable(true);
        builder.setPositiveButton("RATE APP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                rateApp();
            }
        });
        builder.setNegativeButton("QUIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();

            }
        });
        builder.create().show();
    }
}
