/*
 * Backs a RecyclerView of Tab cards, one row per tab. The card at activeIndex gets a blue rounded
 * background and the rest get the plain one. Each card shows the tab's title and its thumbnail, or
 * a home image when it has none. Taps on a card's remove button pass through this adapter's
 * onClick, using the position stored in the button's tag, and are reported as REMOVE; taps on the
 * card itself and long presses go to the caller's listeners. setActiveIndex only stores the index,
 * so the highlight moves when rows are rebound.
 */
package ciwi.browser.mini.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Tab;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> implements View.OnClickListener {

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public List<Tab> tabs;
    /**
     * Starts at 0, so the first tab is highlighted until the caller sets another index.
     */
    public int activeIndex = 0;

    public TabAdapter(List<Tab> tabs) {
        this.tabs = tabs;
    }

    public enum ViewName {
        REMOVE,
        ITEM
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Tab tab = tabs.get(position);

        // Both backgrounds are set explicitly because a recycled holder may have been the active
        // card.
        if (activeIndex == position) {
            holder.layout.setBackgroundResource(R.drawable.shape_corner_blue);
        } else {
            holder.layout.setBackgroundResource(R.drawable.shape_corner);
        }

        holder.title.setText(tab.getTitle());
        // Refreshed on each bind so onClick reads the position this holder now shows.
        holder.removeButton.setTag(position);
        // Either a bitmap or the home image is set, so a reused holder never shows another tab's
        // thumbnail.
        if (tab.getThumbnail() != null) {
            holder.thumbnail.setImageBitmap(tab.getThumbnail());
        } else {
            holder.thumbnail.setImageResource(R.drawable.home);
        }
        // The listener captures the bind-time position. The clicked view is the row root, whose id
        // picks REMOVE or ITEM.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    switch (v.getId()) {
                        case R.id.tab_item_remove:
                            itemClickListener.onClick(v, ViewName.REMOVE, position);
                            break;
                        default:
                            itemClickListener.onClick(v, ViewName.ITEM, position);
                            break;
                    }
            }
        });

        // Returns true even with no listener, so the long press is consumed and no click follows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onClick(position);

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder. A tap on the remove id is logged and
        // reported as REMOVE.
        int position = (Integer) view.getTag();
        if (itemClickListener != null) {
            switch (view.getId()) {
                case R.id.tab_item_remove:
                    Log.i("remove tab", "" + position);
                    itemClickListener.onClick(view, ViewName.REMOVE, position);
                    break;
                default:
                    itemClickListener.onClick(view, ViewName.ITEM, position);
                    break;
            }
        }
    }

    /**
     * One layout serves every row, so viewType is not read.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_manage_item, parent, false);

        return new ViewHolder(view);
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout layout;
        public ImageView thumbnail;
        public RelativeLayout removeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_item_title);
            thumbnail = itemView.findViewById(R.id.tab_item_thumbnail);
            removeButton = itemView.findViewById(R.id.tab_item_remove);
            layout = itemView.findViewById(R.id.tab_item_layout);
            // The adapter is registered once per holder; which tab is meant comes from the tag,
            // not from the listener.
            removeButton.setOnClickListener(TabAdapter.this);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, ViewName viewName, int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
