/*
 * Supplies rows for a list widget from a list of SearchEngineItem, each row showing the engine's
 * title and the icon resource it carries. Views are recycled: a new row is inflated only when none
 * is offered. Its title and icon views are kept in an ItemHolder stored as the row's tag.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.SearchEngineItem;

import java.util.ArrayList;

public class SearchEnginesAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<SearchEngineItem> engines;

    public SearchEnginesAdapter(Context context, ArrayList<SearchEngineItem> engines) {
        this.context = context;
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public Object getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.search_engine_item, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.title = convertView.findViewById(R.id.search_engine_title);
            itemHolder.icon = convertView.findViewById(R.id.search_engine_icon);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        SearchEngineItem engine = engines.get(position);
        itemHolder.title.setText(engine.getTitle());
        // getIcon is used as a drawable resource id and set on each bind, so a recycled row shows
        // the current engine's icon.
        itemHolder.icon.setImageResource(engine.getIcon());
        return convertView;
    }

    public class ItemHolder {
        public TextView title;
        public ImageView icon;
    }
}
