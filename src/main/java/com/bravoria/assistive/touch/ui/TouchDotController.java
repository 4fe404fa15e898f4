/*
 * Keeps a floating assistive-touch button and its action panel on screen as one process-wide
 * object, showing one of three presentations at a time: a draggable dot added to the WindowManager
 * as an overlay, a panel hosted in an overlay Dialog, or an ongoing notification while the button
 * is hidden. The state field records which presentation is up. showTouchDot, showPanel and
 * showNotification each remove whichever other presentation is current before putting up their
 * own, and resetViews removes whatever is current. Gestures on the dot arrive through
 * touchDotListener and are mapped by handleAction to actions chosen in the settings. Panel key
 * taps go through panelKeyListener, which switches sub-pages with scale animations and then passes
 * the label to ActionController. startTouchDot must run before the dot is first shown, since it is
 * what sets the overlay window type and the saved position on the dot's params.
 */
package com.bravoria.assistive.touch.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoria.assistive.touch.Activity.SettingsTouchDotActivity;
import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.ActionController;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.TouchPanel.controller.ClearRamController;
import com.bravoria.assistive.touch.animation.ScaleAnimationHelper;
import com.bravoria.assistive.touch.animation.SpinnerAnimationListener;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.VibratorUtils;

import java.util.ArrayList;

public class TouchDotController {
    private Context context;
    /**
     * Shared by every addView of the dot and changed on each drag, so a re-added dot comes back at
     * its last dragged position.
     */
    private WindowManager.LayoutParams touchDotParams = null;
    private WindowManager.LayoutParams panelParams = null;
    /**
     * Loaded from settings when the dialog is built, then handed to actionController.setItems on
     * every showPanel.
     */
    ArrayList<ActionItem> actionItems;
    private WindowManager windowManager = null;
    private TouchDotView touchDotView = null;
    private TouchPanelViewNew panelView = null;
    NotificationManager notificationManager = null;
    // 0 = nothing shown, 1 = touch dot shown, 2 = panel dialog shown, 3 = notification shown
    private int state = 0;
    private ActionController actionController;
    public AppSettings settings;
    @SuppressLint("StaticFieldLeak")
    public static TouchDotController instance;
    private static Object instanceLock = new Object();
    private Dialog dialog;
    private SpinnerAnimationListener animationListener;
    Animation rocketAnimation;


    /**
     * Double-checked creation under instanceLock. The context matters only on the first call;
     * later calls ignore it and return the existing controller.
     */
    public static TouchDotController getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TouchDotController(context);
                }
            }
        }
        return instance;
    }


    /**
     * Creates no views here; the dot and the dialog are built lazily on first show.
     */
    public TouchDotController(Context context) {
        this.context = context;
        settings = AppSettings.getInstance(context);
        actionController = new ActionController(this.context);
        touchDotParams = new WindowManager.LayoutParams();
        panelParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The permission argument limits senders to holders of that permission; any registration
     * failure is swallowed.
     */
    public void registerFavReceiver() {
        try {
            // Only this app's own broadcasts, as from AllAppActivity, reach it.
            context.registerReceiver(favReceiver, new IntentFilter("favMenuReflact"),
                    "com.easy.touch.assistivetouch.permission.OWN_BROADCAST", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unregistering a receiver that was never registered throws, which is swallowed here, so this
     * is harmless to call more than once.
     */
    public void unregisterFavReceiver() {
        try {
            context.unregisterReceiver(favReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts only once the panel has been built. The order matters: showPanel makes mainRecycler
     * visible and hides the other pages, so the switch to favourites has to come after it or it
     * would be undone.
     */
    BroadcastReceiver favReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(panelView!= null) {
                panelView.refreshFavMenu();
                showPanel();
                if(panelView!= null) {
                    panelView.mainRecycler.setVisibility(View.GONE);
                    panelView.favRecycler.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Releases the torch controller's camera, then takes down whichever presentation state names
     * and sets state to 0. Each part has its own try block, so a camera failure still lets the
     * views be removed.
     */
    public void resetViews() {
        try {
            actionController.torchController.releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (state == 1) {
                windowManager.removeView(touchDotView);
                state = 0;
            } else if (state == 2) {
                if (dialog != null) {
                    // Without its listener, this dismissal brings back no dot after the reset.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    dialog = null;
                }
                state = 0;
            } else if (state == 3) {
                // Same notification ID as the one posted in showNotification, so this cancels the
                // hidden-button notification.
                notificationManager.cancel(567832134);
                state = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTouchDot() {
        initLayoutParams();
       showTouchDot();
    }

    public int getState() {
        return state;
    }

    /**
     * Fills both sets of layout params. From Android O the only allowed overlay type is
     * TYPE_APPLICATION_OVERLAY; older versions use TYPE_PRIORITY_PHONE.
     */
    @SuppressLint("RtlHardcoded")
    private void initLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            touchDotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            touchDotParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        touchDotParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside the dot to the apps below, and NOT_FOCUSABLE
        // keeps the dot from taking key focus.
        touchDotParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams
                .FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, the same
        // frame in which the dot position is saved.
        touchDotParams.gravity = Gravity.LEFT | Gravity.TOP;
        touchDotParams.x = settings.getDotPosX();
        touchDotParams.y = settings.getDotPosY();
        touchDotParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        touchDotParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            panelParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        panelParams.format = PixelFormat.RGBA_8888;
        panelParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams
                        .FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        panelParams.gravity = Gravity.CENTER;
        panelParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        panelParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Builds the dot on first use. State 1 returns early, so the view is never added twice.
     */
    public void showTouchDot() {
        if (touchDotView == null) {
            createTouchDot();
        }
        if (state == 1) {
            return;
        } else if (state == 2) {
            dialog.dismiss();
            dialog = null;
        } else if (state == 3) {
            notificationManager.cancel(567832134);
        }
        // Reached only from states 0, 2 and 3, after the other presentation has been removed.
        windowManager.addView(touchDotView, touchDotParams);
        state = 1;
    }

    /**
     * The first call builds the dialog and loads the rocket animation that the Clean key plays.
     * Every call resets the panel to its main page, with the sound and brightness pages hidden.
     */
    public void showPanel() {
        if (dialog == null) {
            createDialog();
            rocketAnimation = AnimationUtils.loadAnimation(context, R.anim.rocket_anim);
            animationListener = new SpinnerAnimationListener();
            rocketAnimation.setAnimationListener(animationListener);
        }
        if(panelView!=null) {
            panelView.mainRecycler.setVisibility(View.VISIBLE);
            panelView.soundLayout.setVisibility(View.GONE);
            panelView.brightnessLayout.setVisibility(View.GONE);
        }
        // Passes the current items to the controller before the state check, so they are pushed
        // even when the panel is already showing.
        actionController.setItems(actionItems,panelView.settingItems);
        if (state == 2) {
            return;
        } else if (state == 1) {
            // The dot is removed before the dialog shows, so only one presentation is ever on
            // screen.
            windowManager.removeView(touchDotView);
        } else if (state == 3) {
            notificationManager.cancel(567832134);
        }
        dialog.show();
        state = 2;
    }

    /**
     * The local copy of state is needed because resetViews sets the field to 0. Dropping both view
     * references makes the next show rebuild them from the current settings. For example, with the
     * panel up (state 2), resetViews dismisses the dialog without its listener and nulls it, and
     * showPanel then builds a fresh dialog and panel.
     */
    public void refreshViews() {
        int state = this.state;
        resetViews();

        touchDotView = null;
        panelView = null;
        if (state == 1) {

            showTouchDot();
        } else if (state == 2) {

            showPanel();
        }
    }

    /**
     * Builds the dot view and applies the image, size and transparency from settings.
     */
    private void createTouchDot() {
        touchDotView = new TouchDotView(context.getApplicationContext(), this.settings);
        touchDotView.setOnTouchDotViewListener(touchDotListener);
        ImageView touchDotImageView = touchDotView.getTouchDotImageView();
        int dotSize = settings.getDotSize();
        try {
            // If the stored image id cannot be set, the dot falls back to theme_icon_3.
            touchDotImageView.setImageResource(settings.getDotImageResId());
        } catch (Exception e) {
            touchDotImageView.setImageResource(R.drawable.theme_icon_3);
        }
        // The size stored in settings is converted to pixels before it is applied.
        SettingsTouchDotActivity.applyDotSize(context, touchDotImageView, AssistiveTouchApplication.dotSizeToPx(dotSize));
        try {
            touchDotImageView.setAlpha(this.settings.getDotTransparency());
        } catch (Exception ignored) {
        }

    }

    /**
     * onDrag moves the window and saves the position on every move, and onDragEnd saves the final
     * position once more. onDoubleTap returns the enabled flag read before the action runs, and
     * the action is handled either way.
     */
    private TouchDotView.TouchDotListener touchDotListener = new TouchDotView.TouchDotListener() {
        @Override
        public void onDrag(View touchDot, int x, int y) {
            touchDotParams.x = x;
            touchDotParams.y = y;
            windowManager.updateViewLayout(touchDot, touchDotParams);
            settings.setDotPosition(x, y);
        }

        @Override
        public void onDragEnd(View touchDot, int x, int y) {
            settings.setDotPosition(x, y);
        }

        @Override
        public void onSingleTap(View touchDot) {
            handleAction(settings.getGestureOneClick());
        }

        @Override
        public void onLongPress() {
            handleAction(settings.getGestureLongPress());
        }

        @Override
        public boolean onDoubleTap() {
            boolean result = settings.isDoubleTapEnabled();
            handleAction(settings.getGestureDoubleClick());
            return result;
        }
    };

    /**
     * Builds the dialog and its panel only once; later calls just dismiss the existing dialog,
     * which through the dismiss listener brings back the dot.
     */
    public void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.main_assistivetouch_bg);
            dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            panelView = new TouchPanelViewNew(context);
            panelView.setOnKeyClickListener(panelKeyListener);
            panelView.setOnTouchListener(panelTouchListener);
            actionController.setPanel(panelView);
            panelView.setTouchDotController(this);
            actionItems = settings.getTouchPanelItems();
            panelView.setEnableItemText(settings.isItemTextEnabled());
            panelView.setMenuItems(actionItems,"TouchView");
            panelView.refresh();

            // The overlay window type (system alert before O) lets the dialog appear over other
            // apps even though it is shown from a non-activity context.
            dialog.setContentView(panelView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // Clearing the dim flag leaves the screen behind the panel undarkened.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(true);
            // Every dismissal but resetViews', including outside taps, goes back to the dot.
            // Callers that dismiss the dialog therefore end in state 1.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showTouchDot();
                }
            });
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Labels are matched case-insensitively against localized strings. Any label outside this list
     * is a one-shot action: when click events are enabled, the panel goes back to the dot before
     * the action runs. Listed labels keep the panel open because they toggle something or move
     * between sub-pages. Every key, including the navigation ones, ends in performAction and the
     * optional vibration.
     */
    private TouchPanelViewNew.OnKeyClickListener panelKeyListener = new TouchPanelViewNew.OnKeyClickListener() {
        @Override
        public void onClick(int index, ActionItem actionitem, LinearLayout linearLayout) {
            if (!actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.WiFi)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Bluetooth)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.AutoRote)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Flashlight)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.SoundMode)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.VolumeDown)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.VolumeUp)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Sound)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Favor)) &&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Setting))&&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.BackSetting))&&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Brightness))&&
                    !actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Clean))) {
                if (settings.isClickEventEnabled()) {
                    showTouchDot();
                }
            }
            if(actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Sound))) {
                if(panelView!=null) {
                    // Sound can be opened from the settings page or the main page, and whichever
                    // page is visible animates out.
                    if (panelView.settingRecycler.getVisibility() == View.VISIBLE) {
                        ScaleAnimationHelper.animateOut(panelView.settingRecycler,
                                2, 5);
                        ScaleAnimationHelper.animateIn(panelView.soundLayout,
                                2, 5);
                    }else {
                        ScaleAnimationHelper.animateOut(panelView.mainRecycler,
                                2, 5);
                        ScaleAnimationHelper.animateIn(panelView.soundLayout,
                                2, 5);
                    }
                    if(actionController.panel!=null)
                        actionController.panel.syncVolume();
                }
            }
            if(actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Brightness))) {
                if(panelView!=null) {
                    // Without permission to write system settings, the brightness key asks for
                    // it instead of opening the slider.
                    if (actionController.permissionHelper.canWriteSystemSettings()) {
                        if (panelView.settingRecycler.getVisibility() == View.VISIBLE) {
                            ScaleAnimationHelper.animateOut(panelView.settingRecycler,
                                    2, 5);
                            ScaleAnimationHelper.animateIn(panelView.brightnessLayout,
                                    2, 5);
                        } else {
                            ScaleAnimationHelper.animateOut(panelView.mainRecycler,
                                    2, 5);
                            ScaleAnimationHelper.animateIn(panelView.brightnessLayout,
                                    2, 5);
                        }
                        if (actionController.panel != null)
                            actionController.panel.syncBrightness();
                    }else {
                        // After the permission request, the panel also goes back to the dot when
                        // click events are enabled, like a one-shot action.
                        actionController.permissionHelper.requestWriteSystemSettings();
                        if (settings.isClickEventEnabled()) {
                            showTouchDot();
                        }
                    }
                }
            }
            if(actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Favor))) {
                if(panelView!=null) {
                    ScaleAnimationHelper.animateOut(panelView.mainRecycler,
                            2, 5);
                    ScaleAnimationHelper.animateIn(panelView.favRecycler,
                            2, 5);
                }
            }
            if(actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Setting))) {
                if(panelView!=null) {
                    ScaleAnimationHelper.animateOut(panelView.mainRecycler,
                            2, 5);
                    ScaleAnimationHelper.animateIn(panelView.settingRecycler,
                            2, 5);
                }
            }
            if(actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.BackSetting))) {
                if(panelView!=null) {
                    ScaleAnimationHelper.animateOut(panelView.settingRecycler,
                            2, 5);
                    ScaleAnimationHelper.animateIn(panelView.mainRecycler,
                            2, 5);
                }
            }
            // If a boost ran recently, the dialog is dismissed, which returns to the dot.
            // Otherwise the rocket animation plays on the key's layout, whose child 0 must be an
            // ImageView and child 1 a TextView. In both cases boostRam(false) runs.
            if (actionitem.getLabel().equalsIgnoreCase(context.getString(R.string.Clean))) {

                if (ClearRamController.wasBoostedRecently()) {
                    dialog.dismiss();
                } else {
                    ImageView rocketImage = (ImageView) linearLayout.getChildAt(0);
                    TextView resultText = (TextView) linearLayout.getChildAt(1);

                    // The listener receives the icon, the text and the dialog before the animation
                    // starts, so it has them when the animation's callbacks fire.
                    animationListener.setup(rocketImage, resultText, dialog);
                    linearLayout.startAnimation(rocketAnimation);
                }
                actionController.clearRamController.boostRam(false);
            }

            actionController.performAction(actionitem.getLabel());

            if (settings.isVibratorEnabled()) {
                VibratorUtils.vibrate(context);
            }

        }
    };

    /**
     * An ACTION_OUTSIDE event returns to the dot. Returning true consumes every touch that reaches
     * the panel's root view.
     */
    private View.OnTouchListener panelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                showTouchDot();
            }
            return true;
        }
    };

    /**
     * Resets first, then records state 3, so a later show call knows to cancel this notification.
     */
    private void showNotification() {
        resetViews();
        state = 3;
        CharSequence title = context.getString(R.string.touch_dot_is_here_title);
        CharSequence message = context.getString(R.string.touch_dot_is_here_message);
        Intent intent = new Intent("com.leon.assistivetouch.assistive_notify_action");
        // Setting the package limits the intent to this app's own service, and FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent for it.
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "assitive_noti_channel")
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setChannelId("assitive_noti_channel")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis() + 500)
                .setAutoCancel(true);
        // From O on, a notification needs a channel; this one is created before notify and has no
        // badge and no sound. Creating it again with the same ID does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("assitive_noti_channel", title, importance);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(567832134, builder.build());
    }

    /**
     * The action strings come from the gesture settings; anything not named here goes to
     * performAction. Starting an activity from a non-activity context requires
     * FLAG_ACTIVITY_NEW_TASK. Every exception is swallowed, so a null action or a missing camera
     * app just does nothing.
     */
    private void handleAction(String action) {
        try {
            switch (action) {
                case "None": break;
                case "Open Panel": showPanel(); break;
                case "Hide Button": showNotification(); break;
                case "Camera":
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case "Clean":
                 actionController.clearRamController.boostRam(false);
                    break;
                default: actionController.performAction(action); break;
            }
        } catch (Exception ignored) {
        }
    }
}
