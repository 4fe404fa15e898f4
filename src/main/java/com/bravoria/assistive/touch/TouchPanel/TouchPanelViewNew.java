/*
 * Builds a floating panel whose main three-column grid of action keys comes from setMenuItems and
 * whose sub-panels show favorite apps, settings keys, volume sliders and brightness controls. Taps
 * on action keys pass through ItemClickListener to the external OnKeyClickListener, while slider,
 * checkbox and favorite-app events go straight to the sound, brightness, launcher and location
 * controllers held by actionController. The showText and menuType fields are read by the adapters
 * each time a row is bound, so changing them shows only after a notify. The volume and brightness
 * bindings are built in the constructor. The main grid stays empty until setMenuItems runs.
 */
package com.bravoria.assistive.touch.TouchPanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravoria.assistive.touch.Activity.AllAppActivity;
import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.animation.ScaleAnimationHelper;
import com.bravoria.assistive.touch.bean.AppInfo;
import com.bravoria.assistive.touch.ui.TouchDotController;
import com.bravoria.assistive.touch.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating panel view: a main grid of action keys, plus sub-panels for favorite apps, settings,
 * volume and brightness. Several of these start empty and are only bound once setTouchDotController
 * supplies the controller.
 */
public class TouchPanelViewNew extends LinearLayout {
    /**
     * Kept for layout inflation, the adapters, the package manager icon lookups and for starting
     * the app picker activity.
     */
    private Context context;

    public RelativeLayout topKeysLayout;
    public RecyclerView mainRecycler;

    /**
     * Stays null until setMenuItems runs, which is why refresh and setEnableItemText check it
     * before notifying.
     */
    private ActionAdapter mainAdapter;

    /**
     * When no listener is set, taps on action keys do nothing, because ItemClickListener checks
     * for null before forwarding.
     */
    private OnKeyClickListener keyClickListener;
    private TouchDotController touchDotController;
    /**
     * Read by both adapters during binding. setEnableItemText notifies only the main adapter, so
     * the favorite and setting grids pick up a change the next time they rebind.
     */
    private boolean showText;

    public RecyclerView favRecycler;
    /**
     * Holds the favorite list from settings by reference. The long-press handler and loadAppIcons
     * change its elements in place.
     */
    public ArrayList<AppInfo> favItems;
    public AppAdapter favAdapter;

    /**
     * Null until setMenuItems runs. ActionAdapter reads it only when the context is a
     * TouchPanelActivity.
     */
    private String menuType;

    private ActionController actionController;

    public RelativeLayout soundLayout;
    public LinearLayout volumeBackLayout;
    public SeekBar ringtoneSeekBar, mediaSeekBar, alarmSeekBar, callSeekBar;

    public RelativeLayout brightnessLayout;
    public LinearLayout brightnessBackLayout;
    public SeekBar brightnessSeekBar, screenTimeoutSeekBar;
    public TextView screenTimeoutText;
    public CheckBox autoBrightCheckBox;
    /**
     * Caches for syncBrightness. If reading from the controller fails, screenTimeout keeps its
     * previous value, which starts at 0.
     */
    private int brightness, screenTimeout;

    public RecyclerView settingRecycler;
    public ArrayList<ActionItem> settingItems;
    public ActionAdapter settingAdapter;

    public TouchPanelViewNew(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TouchPanelViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * The layout is inflated into this view first, so every later findViewById lookup resolves
     * against it. The volume and brightness bindings depend on actionController, so it has to be
     * created before them.
     */
    private void initViews() {
        // With this view as the root, the inflated children are attached here, which lets the
        // findViewById calls below resolve.
        inflate(context, R.layout.touch_panel_view_new, this);
        topKeysLayout = findViewById(R.id.top_view_keys_layout);
        mainRecycler = findViewById(R.id.popup_main_menu);

        // All three grids in the panel use three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        mainRecycler.setLayoutManager(layoutManager);
        mainRecycler.setVisibility(View.VISIBLE);

        actionController = new ActionController(context);

        // Bind Volume Views
        bindVolumeViews();
        // Bind Brightness Views
        bindBrightnessViews();
    }

    /**
     * Requires touchDotController to have been set, otherwise this throws. Falls back to a dark
     * default when settings is null.
     */
    public void updatePanelColor() {
        // The cast needs the top keys layout's background to be a GradientDrawable. Any other
        // drawable type throws ClassCastException.
        GradientDrawable panelBackground = (GradientDrawable) topKeysLayout.getBackground();
        int color = touchDotController.settings != null ? touchDotController.settings.getPanelColor() : Color.parseColor("#151515");
        // Example: an opaque panel color 0xFF151515 becomes 0xCC151515, because the alpha of 255
        // times 0.8 rounds to 204 while the RGB stays the same.
        panelBackground.setColor(blendAlpha(color, 0.8f));
    }

    /**
     * Only the alpha channel is scaled and rounded; red, green and blue pass through unchanged. A
     * factor of 1 leaves the color as it is, and 0 makes it fully transparent.
     */
    public static int blendAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Takes a color resource id, not an ARGB value, and resolves it through ContextCompat. Unlike
     * updatePanelColor, the alpha is not blended.
     */
    public void setPanelColor(int color) {
        GradientDrawable panelBackground = (GradientDrawable) topKeysLayout.getBackground();
        panelBackground.setColor(ContextCompat.getColor(context, color));
    }

    /**
     * This is the entry point that makes the panel usable. The favorite and setting menus read
     * touchDotController.settings, so they cannot be bound in initViews, and this must run before
     * refreshFavMenu can do anything.
     */
    public void setTouchDotController(TouchDotController touchDotController) {
        this.touchDotController = touchDotController;
        updatePanelColor();
        bindFavMenu();
        bindSettingMenu();
    }

    /**
     * Each call builds a new adapter over the given list. menuType is stored right after, and rows
     * read it when they are laid out and bound.
     */
    public void setMenuItems(List<ActionItem> keys, String menuType) {
        mainAdapter = new ActionAdapter(context, keys);
        mainRecycler.setAdapter(mainAdapter);

        this.menuType = menuType;
    }

    public void setOnKeyClickListener(OnKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    /**
     * Rebinds the main and setting grids only. The favorite grid has its own refreshFavMenu.
     */
    public void refresh() {
        if (mainAdapter != null) mainAdapter.notifyDataSetChanged();
        refreshSettingMenu();
    }

    public void setEnableItemText(boolean showText) {
        this.showText = showText;
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    // Bind Volume Views
    public void bindVolumeViews() {
        soundLayout = findViewById(R.id.soundControllerLayout);
        volumeBackLayout = findViewById(R.id.volume_back_layout);

        ringtoneSeekBar = findViewById(R.id.sbSoundRingtone);
        mediaSeekBar = findViewById(R.id.sbSoundMedia);
        alarmSeekBar = findViewById(R.id.sbSoundAlarm);
        callSeekBar = findViewById(R.id.sbSoundCall);

        // Each slider's range is taken from that stream's maximum, so the progress values map
        // one-to-one onto volume indices.
        ringtoneSeekBar.setMax(actionController.soundController.getMaxVolume(AudioManager.STREAM_RING));
        mediaSeekBar.setMax(actionController.soundController.getMaxVolume(AudioManager.STREAM_MUSIC));
        alarmSeekBar.setMax(actionController.soundController.getMaxVolume(AudioManager.STREAM_ALARM));
        callSeekBar.setMax(actionController.soundController.getMaxVolume(AudioManager.STREAM_VOICE_CALL));

        // One shared listener serves every slider and tells them apart by view id.
        ringtoneSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mediaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alarmSeekBar.setOnSeekBarChangeListener(seekBarListener);
        callSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Back from the sound panel scales the panel out and the main grid in, with the same
        // arguments used by the other back buttons.
        volumeBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimationHelper.animateOut(soundLayout, 2, 5);
                ScaleAnimationHelper.animateIn(mainRecycler, 2, 5);
            }
        });
    }

    /**
     * Calling setProgress here fires onProgressChanged, but volume bars are handled only in
     * onStopTrackingTouch, so syncing never writes the volumes back.
     */
    public void syncVolume() {
        ringtoneSeekBar.setProgress(actionController.soundController.getVolume(AudioManager.STREAM_RING));
        mediaSeekBar.setProgress(actionController.soundController.getVolume(AudioManager.STREAM_MUSIC));
        alarmSeekBar.setProgress(actionController.soundController.getVolume(AudioManager.STREAM_ALARM));
        callSeekBar.setProgress(actionController.soundController.getVolume(AudioManager.STREAM_VOICE_CALL));
    }

    // Bind Brightness Views
    public void bindBrightnessViews() {
        brightnessLayout = findViewById(R.id.BrightnessControllerLayout);
        brightnessBackLayout = findViewById(R.id.brightness_back_layout);

        brightnessSeekBar = findViewById(R.id.sbBrightness);
        screenTimeoutSeekBar = findViewById(R.id.sbScreenTimeout);
        autoBrightCheckBox = findViewById(R.id.cbAutoBright);

        // Brightness runs from 0 to 255. The timeout bar has seven steps, 0 to 6, which match the
        // cases in syncBrightness.
        brightnessSeekBar.setMax(255);
        screenTimeoutSeekBar.setMax(6);
        screenTimeoutText = findViewById(R.id.tvScreenTimeout);

        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
        screenTimeoutSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Starts the box from the current system mode. syncBrightness sets it again each time the
        // panel is synced.
        autoBrightCheckBox.setChecked(actionController.brightnessController.isAutoBrightness());
        // The toggle decides its direction from the system's current mode, not from the box's own
        // checked state.
        autoBrightCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (actionController.brightnessController.isAutoBrightness()) {
                        actionController.brightnessController.setAutoBrightness(false);
                    } else {
                        actionController.brightnessController.setAutoBrightness(true);
                    }
                } catch (Exception ignored) {
                    // The box goes back to the mode the system kept.
                    autoBrightCheckBox.setChecked(actionController.brightnessController.isAutoBrightness());
                }
            }
        });

        // Also fires when syncBrightness calls setChecked. Without write-settings permission the
        // slider's enabled state is left as it is here.
        autoBrightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (actionController.permissionHelper.canWriteSystemSettings()) {
                    try {
                        if (isChecked) {
                            brightnessSeekBar.setEnabled(false);
                        } else {
                            brightnessSeekBar.setEnabled(true);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        });

        brightnessBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimationHelper.animateOut(brightnessLayout, 2, 5);
                ScaleAnimationHelper.animateIn(mainRecycler, 2, 5);
            }
        });
    }

    /**
     * Pulls the current values from the brightness controller into the brightness slider, the
     * timeout slider and the auto checkbox.
     */
    public void syncBrightness() {
        try {
            brightness = actionController.brightnessController.getBrightness();
            screenTimeout = actionController.brightnessController.getScreenTimeout();
        } catch (Exception ignored) {
            // On a read failure the slider shows full brightness, while screenTimeout keeps
            // whatever value it last had.
            brightness = 255;
        }

        // When this changes the bar's value, setProgress fires onProgressChanged, which passes the
        // value to setBrightness.
        brightnessSeekBar.setProgress(brightness);
        // Any timeout not listed below leaves step 0. For example, 120000 maps to step 3 and
        // 1800000 maps to step 6.
        int progress = 0;
        switch (screenTimeout) {
            case 0:
                progress = 0;
                break;
            case 30000:
                progress = 1;
                break;
            case 60000:
                progress = 2;
                break;
            case 120000:
                progress = 3;
                break;
            case 300000:
                progress = 4;
                break;
            case 600000:
                progress = 5;
                break;
            case 1800000:
                progress = 6;
                break;
        }
        // As with brightness, a changed step fires onProgressChanged, which calls setScreenTimeout
        // with false.
        screenTimeoutSeekBar.setProgress(progress);
        // The enabled state is set here whatever the permission, because onCheckedChanged changes
        // it only when the settings can be written.
        boolean auto = actionController.brightnessController.isAutoBrightness();
        autoBrightCheckBox.setChecked(auto);

        if (auto) {
            brightnessSeekBar.setEnabled(false);
        } else {
            brightnessSeekBar.setEnabled(true);
        }
    }

    /**
     * As a field initializer, this is assigned before the constructor body runs initViews, so the
     * bind methods register a non-null listener.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Volume changes are applied only when the finger lifts. The timeout is applied on
            // release with the flag set to true.
            switch (seekBar.getId()) {
                case R.id.sbScreenTimeout:
                    actionController.brightnessController.setScreenTimeout(screenTimeoutText, seekBar.getProgress(), true);
                    break;
                case R.id.sbSoundRingtone:
                    actionController.soundController.setVolume(AudioManager.STREAM_RING, seekBar.getProgress());
                    break;
                case R.id.sbSoundMedia:
                    actionController.soundController.setVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress());
                    break;
                case R.id.sbSoundAlarm:
                    actionController.soundController.setVolume(AudioManager.STREAM_ALARM, seekBar.getProgress());
                    break;
                case R.id.sbSoundCall:
                    actionController.soundController.setVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress());
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness is applied live on every change, whether from the user or from code. The
            // timeout is updated with the flag false while dragging, and onStopTrackingTouch sends
            // true on release.
            switch (seekBar.getId()) {
                case R.id.sbBrightness:
                    actionController.brightnessController.setBrightness(progress);
                    break;
                case R.id.sbScreenTimeout:
                    actionController.brightnessController.setScreenTimeout(screenTimeoutText, seekBar.getProgress(), false);
                    break;
            }
        }
    };

    // Bind Favorite Menu Views
    public void bindFavMenu() {
        // Requires touchDotController.settings to be non-null. The list returned here is held by
        // reference in favItems and shared with the adapter.
        favRecycler = findViewById(R.id.popup_fav_menu);
        // Same three-column grid as the main menu.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        favRecycler.setLayoutManager(layoutManager);

        favItems = touchDotController.settings.getTouchFavPanelItems();

        favAdapter = new AppAdapter(context, favItems);
        favRecycler.setAdapter(favAdapter);
        // Icons are written into the shared AppInfo objects before notifying, so the first bind
        // already draws them.
        loadAppIcons();
        favAdapter.notifyDataSetChanged();
    }

    /**
     * A no-op until bindFavMenu has run. favItems is reassigned, but favAdapter still holds the
     * list it was created with, so rows reflect the new data only if getTouchFavPanelItems returns
     * that same list.
     */
    public void refreshFavMenu() {
        if (favAdapter != null) {
            favItems = touchDotController.settings.getTouchFavPanelItems();
            loadAppIcons();
            favAdapter.notifyDataSetChanged();
        }
    }

    // Bind Setting Menu Views
    public void bindSettingMenu() {
        // Needs touchDotController.settings to be non-null. settingItems is the list the adapter
        // holds, so refreshSettingMenu shows only changes made inside that same list.
        settingRecycler = findViewById(R.id.popup_setting_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        settingRecycler.setLayoutManager(layoutManager);

        settingItems = touchDotController.settings.getTouchSettingPanelItems();
        settingAdapter = new ActionAdapter(context, settingItems);
        settingRecycler.setAdapter(settingAdapter);
    }

    /**
     * Only re-renders. It does not fetch the list from settings again.
     */
    public void refreshSettingMenu() {
        if (settingAdapter != null) {
            if (settingItems != null) {
                settingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up each real app's icon by package name and stores it on its AppInfo. The "AddApp" and
     * "Back" entries keep their built-in images. A failed lookup is logged and leaves the entry's
     * icon unchanged.
     */
    public void loadAppIcons() {
        for (AppInfo info : favItems) {
            if (!info.getName().equalsIgnoreCase("AddApp") && !info.getName().equalsIgnoreCase("Back")) {
                if (info != null) {
                    Drawable drawable = null;
                    try {
                        drawable = context.getPackageManager().getApplicationIcon(info.getPackageName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (drawable != null) {
                        info.setIcon(drawable);
                    }
                }
            }
        }
    }


    /**
     * Renders the favorite apps slots. "Back" and "AddApp" are special names, and every other
     * entry is drawn as an app icon with an optional title.
     */
    private class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        private final Context context;
        private final List<AppInfo> apps;
        /**
         * The dimension in pixels. It is truncated to int when applied to the icon's layout
         * params.
         */
        private final float iconSize;

        public AppAdapter(Context context, List<AppInfo> objects) {
            this.context = context;
            this.apps = objects;
            this.iconSize = context.getResources().getDimension(R.dimen.size_icon_app);
        }

        public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.key_grid_item, parent, false);
            return new AppViewHolder(layoutView);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public void bindItem(final AppViewHolder holder, final int position) {
            final AppInfo info = apps.get(position);

            // Every cell gets the same scaled width, whatever its kind.
            holder.container.getLayoutParams().width = AssistiveTouchApplication.scaleWidth(160);

            // The back cell uses a smaller 25-unit scaled icon and no title.
            if (info.getName().equalsIgnoreCase("Back")) {
                holder.title.setVisibility(View.GONE);
                holder.icon.setBackground(null);
                holder.icon.setImageResource(R.drawable.ic_previous);
                holder.icon.getLayoutParams().height = AssistiveTouchApplication.scaleSize(25);
                holder.icon.getLayoutParams().width = AssistiveTouchApplication.scaleSize(25);
            } else if (info.getName().equalsIgnoreCase("AddApp")) {
                holder.title.setVisibility(View.GONE);
                holder.icon.setBackground(null);
                holder.icon.setImageResource(R.drawable.action_add);
                holder.icon.getLayoutParams().height = (int) iconSize;
                holder.icon.getLayoutParams().width = (int) iconSize;
            } else {
                holder.icon.getLayoutParams().height = (int) iconSize;
                holder.icon.getLayoutParams().width = (int) iconSize;
                holder.title.setVisibility(showText ? View.VISIBLE : View.GONE);
                if (StringUtils.isNullOrEmpty(info.getName())) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setText(info.getName());
                }
                // Clearing the image resource lets the background app icon show, and removes any
                // image a recycled Back or AddApp view left behind.
                holder.icon.setImageResource(0);
                holder.icon.setBackground(info.getIcon());
            }

            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exact-case "Back" returns to the main grid only at position 4. A back
                    // entry anywhere else falls through to the launch branch below.
                    if (position == 4 && info.getName().equals("Back")) {
                        ScaleAnimationHelper.animateOut(favRecycler, 2, 5);
                        ScaleAnimationHelper.animateIn(mainRecycler, 2, 5);
                    } else {

                        if (info.getName().equals("AddApp")) {
                            // The dot is shown before the picker starts. The slot index goes with
                            // the intent as "pos".
                            if (touchDotController != null)
                                touchDotController.showTouchDot();

                            Intent intent = new Intent(context, AllAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("lauch_app", false);
                            intent.putExtra("pos", position);
                            context.startActivity(intent);
                        } else {
                            try {
                                // If the launch throws, the exception is logged and showTouchDot
                                // is skipped, because it comes after the launch inside the same
                                // try.
                                actionController.appLauncher.launchApp(info.getPackageName());
                                touchDotController.showTouchDot();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // A long press on a real app empties its slot. Placeholder cells are ignored.
            holder.container.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (info.getName().equalsIgnoreCase("AddApp") || info.getName().equalsIgnoreCase("Back"))
                        return false;
                    else {
                        // Reads a fresh list from settings, puts the add placeholder at this
                        // position and saves it back, so the change persists.
                        ArrayList<AppInfo> favItems = touchDotController.settings.getTouchFavPanelItems();
                        favItems.set(position, AppInfo.ADD_APP);
                        touchDotController.settings.setTouchFavPanelItems(favItems);

                        // Also updates the panel's own list so the grid can redraw without reading
                        // the settings again.
                        TouchPanelViewNew.this.favItems.set(position, AppInfo.ADD_APP);
                        AppAdapter.this.notifyDataSetChanged();

                        return false;
                    }
                }
            });

            holder.container.setBackgroundResource(R.drawable.selector_sysbar_bg);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            LinearLayout container;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.key_item_icon_img);
                this.title = itemView.findViewById(R.id.key_item_title_text);
                this.container = itemView.findViewById(R.id.key_grid_item_view);
            }
        }
    }

    /**
     * Binds action key items for both the main grid and the setting grid. How a row looks depends
     * on whether the host context is a TouchPanelActivity.
     */
    private class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {

        private final Context context;
        private final List<ActionItem> items;
        private final float iconSize;

        public ActionAdapter(Context context, List<ActionItem> objects) {
            this.context = context;
            this.items = objects;
            this.iconSize = context.getResources().getDimension(R.dimen.size_icon_app);
        }

        /**
         * Resolves a string resource so that item labels can be compared, ignoring case, with the
         * localized names.
         */
        public String getLabel(int res) {
            return context.getString(res);
        }

        public ActionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.key_grid_item, parent, false);

            return new ActionViewHolder(layoutView);
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public void bindItem(final ActionViewHolder holder, int position) {
            final ActionItem item = items.get(position);
            // A null slot is rendered blank, and a listener from a recycled view is removed.
            if (item == null) {
                holder.title.setText("");
                holder.icon.setImageBitmap(null);
                holder.container.setOnClickListener(null);
                return;
            }
            holder.title.setVisibility(showText ? View.VISIBLE : View.GONE);
            holder.container.getLayoutParams().width = AssistiveTouchApplication.scaleWidth(160);

            // A new listener is made on each bind, capturing this row's position and item.
            holder.container.setOnClickListener(new ItemClickListener(position, item, holder.container));
            holder.container.setBackgroundResource(R.drawable.selector_sysbar_bg);

            if (StringUtils.isNullOrEmpty(item.getLabel())) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setText(item.getLabel());
            }
            holder.icon.setImageResource(item.getIcon());
            // Alpha and rotation are reset on every bind because recycled views may carry values
            // from another item.
            holder.icon.setAlpha(1.0f);

            // Inside TouchPanelActivity, only the SettingMenu type changes rows: the back item is
            // hidden and made unclickable, and no toggle dimming is applied. This branch needs
            // menuType to be non-null.
            if (context instanceof TouchPanelActivity) {
                if (menuType.equalsIgnoreCase("SettingMenu")) {
                    if (item.getLabel().equalsIgnoreCase(getLabel(R.string.BackSetting))) {
                        holder.title.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.GONE);
                        holder.container.setClickable(false);
                    } else {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.container.setClickable(true);
                    }
                }
            } else {
                // A "None" item is shown as an empty cell, with no text and no image.
                if (item.getLabel().equalsIgnoreCase("None")) {
                    holder.title.setText("");
                    holder.icon.setImageBitmap(null);
                }

                // The back item uses the smaller 25-unit scaled icon, and every other item uses
                // the app icon size.
                if (item.getLabel().equalsIgnoreCase(getLabel(R.string.BackSetting))) {
                    holder.title.setVisibility(View.GONE);
                    holder.icon.getLayoutParams().height = AssistiveTouchApplication.scaleSize(25);
                    holder.icon.getLayoutParams().width = AssistiveTouchApplication.scaleSize(25);
                } else {
                    holder.icon.getLayoutParams().height = (int) iconSize;
                    holder.icon.getLayoutParams().width = (int) iconSize;
                }
                // Location and Airplane take their on or off state from the live controllers. The
                // icon is dimmed to half alpha when the feature is off.
                if (item.getLabel().equalsIgnoreCase(getLabel(R.string.Location))) {
                    if (!actionController.locationController.isGpsEnabled()) {
                        holder.icon.setAlpha(0.5f);
                    } else {
                        holder.icon.setAlpha(1.0f);
                    }
                } else if (item.getLabel().equalsIgnoreCase(getLabel(R.string.Airplane))) {
                    if (!actionController.airplaneController.isAirplaneModeOn()) {
                        holder.icon.setAlpha(0.5f);
                    } else {
                        holder.icon.setAlpha(1.0f);
                    }
                } else if (item.getLabel().equalsIgnoreCase(getLabel(R.string.AutoRote))) {
                    // Auto-rotate swaps the icon image based on the item's selected flag, not on
                    // its alpha.
                    if (item.isSelected()) {
                        holder.icon.setImageResource(R.drawable.ic_screen_rotation_white_36dp);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_screen_lock_rotation_white_36dp);
                    }
                } else if (item.getLabel().equalsIgnoreCase(getLabel(R.string.WiFi)) ||
                        item.getLabel().equalsIgnoreCase(getLabel(R.string.Bluetooth)) ||
                        item.getLabel().equalsIgnoreCase(getLabel(R.string.Flashlight))) {
                    // These toggles show their state from item.isSelected(), so whoever owns the
                    // items must update that flag and refresh.
                    if (item.isSelected()) {
                        holder.icon.setAlpha(1.0f);
                    } else {
                        holder.icon.setAlpha(0.5f);
                    }
                } else if (item.getLabel().equalsIgnoreCase(getLabel(R.string.SoundMode))) {
                    holder.icon.setAlpha(1.0f);
                    // The item type is compared with the ringer mode constants. Any other value
                    // keeps the icon and label already set above.
                    if (item.getType() == AudioManager.RINGER_MODE_NORMAL) {
                        holder.icon.setImageResource(R.drawable.ic_notifications_active_white_36dp);
                        holder.title.setText("Normal");
                    } else if (item.getType() == AudioManager.RINGER_MODE_SILENT) {
                        holder.icon.setImageResource(R.drawable.ic_notifications_off_white_36dp);
                        holder.title.setText("Silent");
                    } else if (item.getType() == AudioManager.RINGER_MODE_VIBRATE) {
                        holder.icon.setImageResource(R.drawable.ic_notifications_paused_white_36dp);
                        holder.title.setText("Vibrate");
                    }
                }
            }

            // Only the Clean item is tilted by -45 degrees. Every other row is reset to 0 because
            // views are reused.
            if (item.getLabel().equalsIgnoreCase(getLabel(R.string.Clean))) {
                holder.icon.setRotation(-45);
            } else {
                holder.icon.setRotation(0);
            }

        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class ActionViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            LinearLayout container;

            public ActionViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.key_item_icon_img);
                this.title = itemView.findViewById(R.id.key_item_title_text);
                this.container = itemView.findViewById(R.id.key_grid_item_view);
            }
        }
    }

    /**
     * Carries the row's index, item and container to the panel-level OnKeyClickListener. It is
     * read when the tap happens, so a listener set after binding is still used.
     */
    private class ItemClickListener implements OnClickListener {

        private int index;
        private ActionItem action;

        private final LinearLayout container;

        public ItemClickListener(int index, ActionItem action, LinearLayout container) {
            this.action = action;
            this.index = index;
            this.container = container;
        }

        @Override
        public void onClick(View view) {
            if (keyClickListener != null) {
                keyClickListener.onClick(index, action, container);
            }
        }
    }

    /**
     * Gets the tapped row's position, its item and its container view.
     */
    public interface OnKeyClickListener {
        void onClick(int index, ActionItem actionItem, LinearLayout linearLayout);
    }

    /**
     * Once a controller is set, the back key is consumed for both its down and up events, and each
     * event calls showTouchDot. Every other key, and every key before a controller exists, goes
     * through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (touchDotController != null) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Log.d("TouchMainView", "dispatchKeyEvent: ");

                touchDotController.showTouchDot();

                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
