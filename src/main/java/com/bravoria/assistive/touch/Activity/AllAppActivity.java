/*
 * Shows the device's launcher apps in a four-column grid and, when one is tapped, either opens it
 * or saves it as a favourite, then closes. onCreate reads the "lauch_app" extra into launchApp,
 * sets up the grid over the empty appInfos list and starts LoadAppsTask. LoadAppsTask queries the
 * package manager in the background and passes each app to onProgressUpdate to be appended.
 * AppListAdapter holds the same list object as appInfos, so each append appears after
 * notifyDataSetChanged. The click handler uses launchApp to choose between launching the app and
 * writing it into favourite slot "pos".
 */
package com.bravoria.assistive.touch.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.controller.AppLauncher;
import com.bravoria.assistive.touch.bean.AppInfo;
import com.bravoria.assistive.touch.util.AppSettings;
import com.bravoria.assistive.touch.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends AppCompatActivity {

    private AppSettings appPrefs;
    private ArrayList<AppInfo> appInfos;
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set from the "lauch_app" extra. True launches the tapped app; false, which is also the
     * default when the extra is absent, saves it as a favourite instead.
     */
    private boolean launchApp = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_app_layout);
        appPrefs = AppSettings.getInstance(this);
        // Created before the adapter and handed to it, so the adapter and LoadAppsTask work on one
        // shared list.
        appInfos = new ArrayList<AppInfo>();
        launchApp = getIntent().getBooleanExtra("lauch_app", false);

        recyclerView = findViewById(R.id.all_app_recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AppListAdapter(this, appInfos);
        recyclerView.setAdapter(adapter);

        new LoadAppsTask().execute();

    }


    /**
     * Reads the apps off the main thread and hands them to appInfos one at a time, with a redraw
     * after each one so the grid fills in while loading.
     */
    class LoadAppsTask extends AsyncTask<Void,AppInfo,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager pm = getApplicationContext().getPackageManager();
            // Asks for activities that accept the MAIN action in the LAUNCHER category. An app
            // with several such activities yields one entry per activity.
            Intent intent = new   Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> rList =getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo resolveInfo : rList) {
                // Label and icon are loaded here in the background because both calls go through
                // the package manager. Only the package name is kept, not the activity name.
                AppInfo appInfo = new AppInfo();
                appInfo.setName(resolveInfo.loadLabel(pm).toString());
                appInfo.setIcon(resolveInfo.loadIcon(pm));
                appInfo.setPackageName(resolveInfo.activityInfo.packageName);
                // Each app is sent on its own, which is why onProgressUpdate reads only values[0].
                publishProgress(appInfo);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            super.onProgressUpdate(values);
            // Appended on the main thread, where the adapter reads the list.
            appInfos.add(values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // One last redraw after the final item. If the query returned nothing, the grid stays
            // empty.
            adapter.notifyDataSetChanged();
        }
    }



    private class AppListAdapter extends RecyclerView.Adapter{

        private final List<AppInfo> apps;
        private final Context context;

        public AppListAdapter(Context context, List<AppInfo> apps) {
            this.context = context;
            // Keeps the list by reference rather than copying it, which is how appends from
            // LoadAppsTask reach the grid.
            this.apps = apps;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only place holders are made, and it
            // returns an AppViewHolder.
            bindHolder((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AppViewHolder createHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the item layout's params resolve against the grid, while
            // attachToRoot stays false because RecyclerView attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.app_item_layout, parent, false);
            return new AppViewHolder(view);
        }

        public void bindHolder(AppViewHolder holder, final int position) {
            AppInfo appInfo = apps.get(position);
            // Items with no label hide their title, and a reused holder shows it again for a label.
            if(StringUtils.isNullOrEmpty(appInfo.getName())){
                holder.title.setVisibility(View.GONE);
            }else{
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(appInfo.getName());
            }
            holder.icon.setBackground(appInfo.getIcon());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(launchApp){
                        // Launches by the package name of the tapped item, not by a specific
                        // activity.
                        new AppLauncher(AllAppActivity.this).launchApp(appInfos.get(position).getPackageName());
                    }else{

                        // pos is the favourite slot chosen by the caller and defaults to 0.
                        // Because set replaces an existing entry rather than adding one, pos must
                        // be below the size of the stored list.
                        int pos  = getIntent().getIntExtra("pos",0);
                        AppInfo selectedItem = appInfos.get(position);
                        // This local list, read from AppSettings, shadows the field. From here on
                        // appInfos means the saved favourites, not the grid's list.
                        ArrayList<AppInfo> appInfos = appPrefs.getTouchFavPanelItems();
                        // Only the name and package are copied into the new item; the icon is not
                        // carried over.
                        AppInfo updatedItem = new AppInfo();
                        updatedItem.setName(selectedItem.getName());
                        updatedItem.setPackageName(selectedItem.getPackageName());
                        appInfos.set(pos,updatedItem);
                        appPrefs.setTouchFavPanelItems(appInfos);
                        // Announces the change with the "favMenuReflact" action to any receiver
                        // registered for it.
                        Intent intent = new Intent("favMenuReflact");
                        sendBroadcast(intent);
                    }
                    // Both branches close the picker after a single tap.
                    finish();
                }
            });
            holder.container.setBackgroundResource(R.drawable.selector_sysbar_bg);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }


        class AppViewHolder extends RecyclerView.ViewHolder{

            TextView title;
            ImageView icon;
            LinearLayout container;

            public AppViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                title = itemView.findViewById(R.id.app_name);
                container = itemView.findViewById(R.id.key_grid_item_view);
            }
        }
    }
}
