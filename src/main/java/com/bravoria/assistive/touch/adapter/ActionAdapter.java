/*
 * Fills a grid of replacement actions for one panel slot and reports the chosen action back. A
 * fragment creates the adapter with a list of ActionItem objects and a service callback, then
 * calls setPosition with the slot index and setClickListener before the grid is shown.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to createActionHolder
 * and bindActionHolder. A click on a bound cell passes the stored slot index and the tapped item
 * to the listener, then asks the service to reload its settings.
 */
package com.bravoria.assistive.touch.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.assistive.touch.IAssistiveTouchService;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.ActionItem;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelActivity;
import com.bravoria.assistive.touch.util.Logger;

import java.util.ArrayList;

public class ActionAdapter extends RecyclerView.Adapter {

    ArrayList<ActionItem> actions;
    private final Context context;
    IAssistiveTouchService callback;
    /**
     * Index of the panel slot being replaced, not the adapter position of a grid cell; it is set
     * from outside through setPosition and read only when a cell is clicked.
     */
    private int position;
    private TouchPanelActivity.OnItemClickListener clickListener;
    private final String menuName;

    public ActionAdapter(Context context, String menuName, ArrayList<ActionItem> actionItems, IAssistiveTouchService callback) {
        this.context = context;
        this.menuName = menuName;
        this.actions = actionItems;
        this.callback = callback;
    }

    public void setClickListener(TouchPanelActivity.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ActionViewHolder createActionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allaction_dialog_item, parent, false);
        return new ActionViewHolder(view);
    }

    public void bindActionHolder(ActionViewHolder holder, int position) {
        final ActionItem action = actions.get(position);
        // A null entry gets a blank, visible cell with its click handler removed, so a recycled
        // holder keeps no listener from an earlier item.
        if (action == null) {
            holder.layout.setVisibility(View.VISIBLE);
            holder.label.setText("");
            holder.icon.setImageBitmap(null);
            holder.layout.setOnClickListener(null);
        } else {

            // An item whose label matches the BackSetting string, ignoring case, is hidden instead
            // of offered as a choice; the label is dereferenced here, so it must not be null.
            if (action.getLabel().equalsIgnoreCase(context.getString(R.string.BackSetting))) {
                holder.layout.setVisibility(View.GONE);
                // Both visibility changes are undone in the else branch when a recycled holder is
                // bound to another item.
                holder.label.setVisibility(View.GONE);
            } else {
                holder.layout.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(action.getLabel());
                holder.icon.setImageResource(action.getIcon());

                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Toast.makeText(context, "Clicked :- " + action.getLabel(), Toast.LENGTH_SHORT).show();

                        // The listener and the reload both sit inside this check, so with a null
                        // callback a click only shows the toast. Example: after setPosition(3),
                        // tapping the cell for item A calls the listener with (3, A), whichever
                        // grid cell A occupies.
                        if (callback != null) {
                            try {
                                if (clickListener != null) {
                                    clickListener.onClick(ActionAdapter.this.position, action);
                                }
                                // The reload runs after the listener, so the service reloads only
                                // once the listener has stored the new item.
                                callback.reloadSettings();
                            } catch (RemoteException e) {
                                Logger.error("FloatingIconAdapter", "", e);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindActionHolder((ActionViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One grid cell per list entry, null entries included.
        return actions.size();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView label;
        public RelativeLayout layout;

        public ActionViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.action_layout);
            icon = view.findViewById(R.id.flating_icon_img);
            label = view.findViewById(R.id.action_name);
        }
    }
}
