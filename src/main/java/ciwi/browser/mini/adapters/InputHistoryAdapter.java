/*
 * Supplies rows for a list widget from a list of InputHistory entries, each row showing the
 * entry's title beside a fixed earth icon. getView inflates a row only when no recycled view is
 * offered. It caches the row's two views in an ItemHolder stored as the row's tag, so later binds
 * skip the lookups.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.InputHistory;

import java.util.List;

public class InputHistoryAdapter extends BaseAdapter {

    public Context context;
    public List<InputHistory> histories;

    public InputHistoryAdapter(Context context, List<InputHistory> histories) {
        this.context = context;
        this.histories = histories;
        SharedPreferences preferences = context.getSharedPreferences(
                context.getString(R.string.pref_file_name), Context.MODE_PRIVATE
        );
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Only a new view is inflated and tagged; a recycled one brings back the holder stored
        // here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.input_url_history_item, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.title = convertView.findViewById(R.id.history_title);
            itemHolder.icon = convertView.findViewById(R.id.input_history_icon);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        InputHistory history = histories.get(position);
        itemHolder.title.setText(history.getTitle());
        // Set on every bind, with the same icon for all entries.
        itemHolder.icon.setBackgroundResource(R.drawable.ic_earth_simple);
        return convertView;
    }

    public class ItemHolder {
        public TextView title;
        public ImageView icon;
    }
}
