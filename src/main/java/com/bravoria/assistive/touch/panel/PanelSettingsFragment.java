/*
 * Lets the user edit the settings touch panel one slot at a time. The panel view shows the
 * settings item list stored in AppSettings; tapping a key opens a dialog whose two-column grid
 * lists the actions from TouchPanelData.getMainItems. Choosing one replaces that slot, saves the
 * whole settings list back to AppSettings and redraws the panel. The slot index goes from the key
 * click through ActionAdapter.setPosition and returns in actionClickListener.
 */
package com.bravoria.assistive.touch.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelViewNew;
import com.bravoria.assistive.touch.adapter.ActionAdapter;
import com.bravoria.assistive.touch.util.AppSettings;

import java.util.ArrayList;

public class PanelSettingsFragment extends Fragment {

    /**
     * Built on the first dialog and reused afterward, so it keeps the MainActivity.touchService
     * value that was current when that first dialog opened.
     */
    ActionAdapter adapter;

    private Context context;
    /**
     * Reassigned by each showActionDialog call; actionClickListener closes the most recently shown
     * dialog.
     */
    public Dialog dialog;
    private TouchPanelViewNew panelView;
    private ArrayList<ActionItem> actionItems;
    private AppSettings settings;
    private boolean itemTextEnabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_panelsettings, null);

        context = getContext();
        settings = AppSettings.getInstance(getActivity());
        // Replaced by the stored settings list in initPanel, so updateItem changes the very list
        // object that setMenuItems received.
        actionItems = new ArrayList<ActionItem>();
        itemTextEnabled = settings.isItemTextEnabled();
        initPanel(view);

        return view;
    }

    private void initPanel(View view) {

        panelView = view.findViewById(R.id.touchpanel_view);
        panelView.setPanelColor(R.color.defaultPanelColor);
        actionItems = settings.getTouchSettingPanelItems();
        panelView.setOnKeyClickListener(keyClickListener);
        panelView.setEnableItemText(itemTextEnabled);
        panelView.setMenuItems(actionItems, "SettingMenu");

    }

    private TouchPanelViewNew.OnKeyClickListener keyClickListener = new TouchPanelViewNew.OnKeyClickListener() {

        @Override
        public void onClick(int position, ActionItem item, LinearLayout layout) {
            showActionDialog(position);
        }
    };

    public void updateItem(ActionItem item, int position) {

        // Example: tapping slot 1 and choosing an action overwrites entry 1, stores the whole list
        // as the settings panel items and redraws; the position must be a valid index into the
        // list.
        actionItems.set(position, item);
        settings.setTouchSettingPanelItems(actionItems);
        panelView.refresh();

    }

    TouchPanelActivity.OnItemClickListener actionClickListener = new TouchPanelActivity.OnItemClickListener() {
        @Override
        public void onClick(int position, ActionItem item) {
            // The position is the panel slot passed through setPosition, not the index of the grid
            // cell that was tapped.
            updateItem(item, position);
            dialog.dismiss();
        }

    };

    private void showActionDialog(int position) {
        dialog = new Dialog(context);

        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_touchpanel_action);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adapter == null) {
            adapter = new ActionAdapter(context, "SettingMenu", TouchPanelData.getMainItems(), MainActivity.touchService);
        }
        // Listener and slot index are set again on every dialog, since the single adapter is
        // shared by all dialogs this fragment opens.
        adapter.setClickListener(actionClickListener);
        adapter.setPosition(position);
        RecyclerView actionGridView = dialog.findViewById(R.id.floating_icon_recyclerview);

        actionGridView.setHasFixedSize(true);
        // A new two-column grid layout manager is attached to this dialog's own RecyclerView.
        actionGridView.setLayoutManager(new GridLayoutManager(context, 2));
        actionGridView.setAdapter(adapter);
        // The shared adapter lets go of this dialog's list once the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                actionGridView.setAdapter(null);
            }
        });

        // If show() throws, the exception is dropped and the dialog stays hidden.
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }
}
