/*
 * Shows a list of CheckItem objects as rows with a title and a checkbox, reusing recycled rows
 * through a CheckItemHolder kept in each row's tag. The checkbox is only set from the item's
 * stored state; no listener is attached here, so ticking a box does not change the CheckItem.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.CheckItem;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {

    public ArrayList<CheckItem> items;

    public Context context;

    public CheckListAdapter(Context context, ArrayList<CheckItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemHolder holder;
        // Inflate and look up views once per new row; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.checklist_item, parent, false);
            holder = new CheckItemHolder();
            holder.title = convertView.findViewById(R.id.check_item_title);
            holder.checkBox = convertView.findViewById(R.id.check_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (CheckItemHolder) convertView.getTag();
        }
        CheckItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // State flows only from the item to the box.
        holder.checkBox.setChecked(item.isChecked());
        return convertView;
    }

    public class CheckItemHolder{
        public TextView title;
        public CheckBox checkBox;
    }
}
