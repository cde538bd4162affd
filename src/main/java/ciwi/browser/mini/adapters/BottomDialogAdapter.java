/*
 * Supplies rows for an AdapterView from a list of BottomMenu entries, each drawn as a text label
 * and an icon resource. getView inflates a row only when no recycled view is offered and keeps its
 * looked-up views in a MenuItemHolder stored as the view's tag. setMenus swaps the backing list
 * and tells the attached view to reload.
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
import ciwi.browser.mini.models.BottomMenu;
import ciwi.browser.mini.utils.Utils;

import java.util.List;

public class BottomDialogAdapter extends BaseAdapter {

    public List<BottomMenu> menus;

    public BottomDialogAdapter(List<BottomMenu> menus, Context context) {
        this.menus = menus;
        this.context = context;
    }

    public Context context;

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        // A null convertView means nothing to recycle; the holder is stored in the tag so later
        // calls skip the findViewById lookups.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_item,parent,false);
            holder = new MenuItemHolder();
            holder.title = convertView.findViewById(R.id.bt_menu_txt);
            holder.icon = convertView.findViewById(R.id.bt_menu_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (MenuItemHolder)convertView.getTag();
        }
        BottomMenu bt=menus.get(position);
        holder.title.setText(bt.getTitle());
        holder.icon.setImageResource(bt.getIcon());
        // Night mode switches the label to white.
        if(Utils.isNightMode(context)){
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    public class MenuItemHolder{
        public TextView title;
        public ImageView icon;
    }

    /**
     * Replacing the reference alone would leave the view stale; notifyDataSetChanged makes it
     * re-query the count and rows.
     */
    public void setMenus(List<BottomMenu> menus){
        this.menus=menus;
        this.notifyDataSetChanged();
    }
}
