/*
 * Shows each drawable listed in the dot_image_name array resource as a tappable grid cell and lets
 * the user pick one as the floating icon. Picking a cell stores its index in AppSettings, asks the
 * assistive-touch service to reload its settings, and closes MainActivity's icon dialog. The
 * context passed in must be a MainActivity, because the constructor casts it.
 */
package com.bravoria.assistive.touch.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoria.assistive.touch.IAssistiveTouchService;
import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.Logger;

public class IconAdapter extends RecyclerView.Adapter {

    AppSettings settings;
    TypedArray iconNames;
    IAssistiveTouchService callback;
    private final Context context;
    private final MainActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIconHolder((IconViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconHolder(parent, viewType);
    }

    public IconAdapter(Context context, AppSettings settings, IAssistiveTouchService callback) {
        this.context = context;
        this.settings = settings;
        this.callback = callback;
        this.activity = (MainActivity) context;
        // The typed array is read once here and serves both as the item count and as the source of
        // each cell's image.
        iconNames = context.getResources().obtainTypedArray(R.array.dot_image_name);
    }

    public IconViewHolder createIconHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.floatingicon_item, parent, false);
        return new IconViewHolder(view);
    }

    public void bindIconHolder(IconViewHolder holder, final int position) {
        // getResourceId falls back to 0 for an entry that is not a resource reference.
        holder.icon.setImageResource(iconNames.getResourceId(position, 0));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is the array index, so choosing the third cell stores index
                // 2; it is saved before the reload so the service reads the new value.
                settings.setDotImageIndex(position);
                if (callback != null) {
                    try {
                        callback.reloadSettings();
                    } catch (RemoteException e) {
                        Logger.error("FloatingIconAdapter", "", e);
                    }
                }
                // The dialog is dismissed even when the callback is null or the reload throws.
                activity.iconDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconNames.length();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;

        public IconViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.flating_icon_img);
        }

    }
}
