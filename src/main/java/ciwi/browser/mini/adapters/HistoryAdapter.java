/*
 * Backs a RecyclerView of History entries in which section-title entries and page entries are
 * mixed in one list. getItemViewType sorts each entry into type 0 (title) or type 1 (page).
 * onCreateViewHolder inflates a matching holder, and onBindViewHolder fills it from the same list.
 * In edit mode each page row shows a checkbox, and toggling it updates the entry and posts the new
 * count of checked entries on the default EventBus. Row taps and long presses go to the listeners
 * set by the caller, and setEditable must be called before rows are created, because a page holder
 * only looks up its edit button if editable is already true.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.CheckItemMessage;
import ciwi.browser.mini.models.History;
import ciwi.browser.mini.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Shared with the caller; the checkbox listeners write checked state back into these entries.
     */
    public List<History> histories;
    /**
     * Read on each bind, so a change shows only on rows bound afterwards.
     */
    public boolean editing;
    public Context context;
    /**
     * Also gates the edit button lookup in ContentHolder's constructor, so it has to be set before
     * any holder exists.
     */
    public boolean editable = false;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public HistoryAdapter(List<History> histories, Context context) {
        this.histories = histories;
        this.context = context;
    }

    public enum ViewName {
        EDIT,
        ITEM
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public int getItemViewType(final int position) {
        History history = histories.get(position);
        // The 0 and 1 returned here are the values onCreateViewHolder tests for, so both methods
        // must change together.
        if (history.isItemTitle()) {
            return 0;
        } else {
            return 1;
        }
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final History history = histories.get(position);
        // Title rows come from TitleHolder, whose title, icon and checkbox stay null; only
        // sectionTitle is set there.
        if (history.isItemTitle()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.sectionTitle.setText(history.getTitle());
            if (Utils.isNightMode(context)) {
                holder.sectionTitle.setBackgroundResource(R.color.main_bg_night);
            }
        } else {
            // A page entry bound to a holder without a title view is logged and skipped, returning
            // before the click listeners below are attached.
            if (holder.title == null) {
                Log.d("history", "holder title is null");
                return;
            }
            if (Utils.isNightMode(context)) {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.icon.setBackgroundResource(R.drawable.earth_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.earth);
            }
            holder.title.setText(history.getTitle());
            // Visible and gone are each set explicitly so a holder reused from the other mode does
            // not keep its old state.
            if (editing) {
                // show edit button and checkbox
                if (editable) {
                    holder.editButton.setVisibility(View.VISIBLE);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                if (!history.isItemTitle()) {
                    // drop the listener of a recycled row so it does not change the old item
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(history.isChecked());
                }
            } else {
                // hide edit button and checkbox
                if (editable) {
                    holder.editButton.setVisibility(View.GONE);
                }
                holder.checkBox.setVisibility(View.GONE);
            }
            if (editable) {
                // The edit button's tag carries the position that onClick reads back, since this
                // adapter is the one click listener shared by every edit button.
                holder.editButton.setTag(position);
            }
            // Attached after setChecked above, so restoring the stored state does not fire it. The
            // position is the one captured at this bind. Each change rescans the whole list: with
            // three entries checked and one more ticked, a CheckItemMessage with count 4 is
            // posted.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    histories.get(position).setChecked(isChecked);
                    int count = 0;
                    for (int i = 0; i < histories.size(); i++) {
                        if (histories.get(i).isChecked()) {
                            count++;
                        }
                    }
                    EventBus.getDefault().post(new CheckItemMessage(count));
                }
            });
        }

        // The clicked view here is the row root, so its id decides between EDIT and ITEM.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    switch (v.getId()) {
                        case R.id.bookmark_edit:
                            onItemClickListener.onClick(v, ViewName.EDIT, position);
                            break;
                        default:
                            onItemClickListener.onClick(v, ViewName.ITEM, position);
                            break;
                    }
                }
            }
        });

        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null)
                    onItemLongClickListener.onClick(position);

                return true;
            }
        });
    }

    /**
     * Reached through the edit button, which ContentHolder registers with this adapter; the
     * position comes from the tag set on each bind.
     */
    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        if (onItemClickListener != null) {
            switch (view.getId()) {
                case R.id.bookmark_edit:
                    Log.i("edit bookmark", "" + position);
                    onItemClickListener.onClick(view, ViewName.EDIT, position);
                    break;
                default:
                    onItemClickListener.onClick(view, ViewName.ITEM, position);
                    break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;
        // Type 0 gets the section title layout; every other type gets the page item layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_section_title, parent, false);
            holder = new TitleHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_item, parent, false);
            holder = new ContentHolder(view);
        }

        return holder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Declares every view either row kind may use. Each subclass fills only the ones its layout
     * has, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView sectionTitle;
        public ImageView icon;
        public CheckBox checkBox;
        public ImageView editButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ContentHolder extends ViewHolder {
        public ContentHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.bookmark_title);
            icon = itemView.findViewById(R.id.history_site_icon);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            // Done once per holder, so a holder made while editable was false keeps a null edit
            // button.
            if (editable) {
                editButton = itemView.findViewById(R.id.bookmark_edit);
                editButton.setOnClickListener(HistoryAdapter.this);
            }
        }
    }

    public class TitleHolder extends ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.section_title);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, ViewName viewName, int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
