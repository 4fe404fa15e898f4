/*
 * Offers a fixed list of four key items and returns the chosen one to the caller as an activity
 * result. initAdapter builds the items from codes 1, 3, 7 and 8 through createKeyItem and wraps
 * them in KeyListAdapter. bindAdapter then attaches that adapter to the list after setContentView.
 * A tap returns RESULT_OK with a "type" and the item's "data", while Back returns RESULT_CANCELED
 * with no intent.
 */
package com.bravoria.assistive.touch.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class PickUpKeyActivity extends ListActivity {

    private List<KeyItemInfo> keyItems;
    private KeyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter touches no views, so it can run before setContentView. bindAdapter has to
        // come after, because getListView takes the list from the layout that was just set.
        initAdapter();
        setContentView(R.layout.activity_pick_up_key);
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
        keyItems = new ArrayList<KeyItemInfo>();
        // The order of these calls is the order of the rows and also the index that
        // onListItemClick uses.
        keyItems.add(createKeyItem(1));
        keyItems.add(createKeyItem(3));
        keyItems.add(createKeyItem(7));
        keyItems.add(createKeyItem(8));
        adapter = new KeyListAdapter(this, keyItems);
    }

    private void bindAdapter() {
        getListView().setAdapter(adapter);
    }

    private KeyItemInfo createKeyItem(int code) {
        // The type matches the one onListItemClick returns, and the code goes in as a decimal
        // string, e.g. 7 becomes "7".
        return KeyItemInfo.getKeyItemInfo(this, KeyItemInfo.TYPE_KEY, String.valueOf(code));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // keyItems and the adapter share one list, so the clicked position indexes both.
        KeyItemInfo info = keyItems.get(position);
        Intent select = new Intent();
        // TYPE_KEY tells the caller that data holds the key's data string rather than an app name.
        select.putExtra("type", KeyItemInfo.TYPE_KEY);
        // Returns the item's data exactly as KeyItemInfo holds it.
        select.putExtra("data", info.getData());
        setResult(RESULT_OK, select);
        finish();
    }

    private class KeyListAdapter extends BaseAdapter {

        private List<KeyItemInfo> items;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public KeyListAdapter(Context context, List<KeyItemInfo> items) {
            this.inflater = LayoutInflater.from(context);
            // Keeps the given list, and both the count and the items are read straight from it.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public KeyItemInfo itemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder = null;
            // A view that already carries a tag is reused together with its holder. Any other view
            // is inflated fresh and tagged below, so later calls can reuse it.
            if (convertView != null && convertView.getTag()!=null) {
                holder = (KeyViewHolder) convertView.getTag();
            } else {
                holder = new KeyViewHolder();
                convertView = inflater.inflate(R.layout.pick_up_item, null,false);
                holder.icon = convertView.findViewById(R.id.item_icon);
                holder.title = convertView.findViewById(R.id.item_title);
                holder.summary = convertView.findViewById(R.id.item_summary);
                convertView.setTag(holder);
            }
            KeyItemInfo info = itemAt(position);
            holder.icon.setImageDrawable(info.getIcon());
            holder.title.setText(info.getTitle());
            // Every key row hides its summary line and shows only an icon and a title.
            holder.summary.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row's position doubles as its id.
            return position;
        }
    }

    private class KeyViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }

}
