/*
 * Lets the user choose one launcher activity from a list and returns it to the caller as an
 * activity result. initAdapter gets the launcher activities from LauncherAppCache and builds
 * AppListAdapter over them, and bindAdapter attaches that adapter to the ListActivity's list. A
 * tap returns RESULT_OK with "type" and "data" extras, while Back returns RESULT_CANCELED with no
 * intent.
 */
package com.bravoria.assistive.touch.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.bean.KeyItemInfo;
import com.bravoria.assistive.touch.util.LauncherAppCache;

import java.util.List;

public class PickUpAppActivity extends ListActivity {

    private AppListAdapter adapter;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_app);
        // initAdapter sets packageManager, which getView needs for labels and icons, so it has to
        // run before bindAdapter.
        initAdapter();
        bindAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives a cancelled result carrying no
        // data.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initAdapter() {
        packageManager = getPackageManager();
        adapter = new AppListAdapter(LauncherAppCache.getLauncherActivities(packageManager), this);
    }

    private void bindAdapter() {
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent select = new Intent();
        // The list shows items in adapter order, so the clicked position indexes the adapter
        // directly.
        ResolveInfo info = adapter.itemAt(position);
        // TYPE_APP tells the caller that data holds "package:activity", e.g.
        // "com.example:com.example.Main".
        select.putExtra("type", KeyItemInfo.TYPE_APP);
        // Both the package and the activity class name are included, so two launcher activities
        // from one app stay distinct.
        select.putExtra("data", info.activityInfo.packageName + ":" + info.activityInfo.name);
        setResult(RESULT_OK, select);
        finish();
    }

    private class AppListAdapter extends BaseAdapter {

        private List<ResolveInfo> items = null;
        private LayoutInflater inflater;


        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public AppListAdapter(List<ResolveInfo> items, Context context) {
            // Keeps the given list, and both the count and the items are read straight from it.
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ResolveInfo itemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResolveInfo info = itemAt(position);
            AppViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new AppViewHolder();
                convertView = inflater.inflate(R.layout.pick_up_item, null, false);
                holder.icon = convertView.findViewById(R.id.item_icon);
                holder.title = convertView.findViewById(R.id.item_title);
                holder.summary = convertView.findViewById(R.id.item_summary);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            // The label and icon are loaded from the package manager on every call.
            holder.title.setText(info.loadLabel(packageManager));
            // The summary line shows the activity's class name.
            holder.summary.setText(info.activityInfo.name);
            holder.icon.setImageDrawable(info.loadIcon(packageManager));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row's position doubles as its id.
            return position;
        }
    }

    private class AppViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }

}
