/*
 * Feeds a RecyclerView from one flat list of Bookmark objects, in which entries flagged as titles
 * become date section headers and the rest become bookmark rows. onCreateViewHolder picks a layout
 * from getItemViewType, and onBindViewHolder fills the matching holder, shows or hides the
 * checkbox and edit button from the editing and editable flags, and wires row clicks, long clicks
 * and check changes. A check change writes into the shared list and posts the number of checked
 * entries over EventBus. Edit button taps go through the adapter's own onClick, which reads the
 * row position from the button's tag. editable must be set before holders are built, because
 * ContentHolder reads it only in its constructor.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Bookmark;
import ciwi.browser.mini.models.CheckItemMessage;
import ciwi.browser.mini.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder>
        implements View.OnClickListener{
    /**
     * Held by reference from the constructor, so checkbox changes are written straight into the
     * caller's Bookmark objects.
     */
    public List<Bookmark> bookmarks;
    /**
     * Turns on the per-row edit button; every editButton access below is guarded by it, since the
     * button is only looked up when this was true at holder creation.
     */
    public boolean editable=false;

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Only stored here; rows show or hide their checkbox on their next bind.
     */
    public boolean editing;

    public Context context;
    public OnItemClickListener itemClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public OnItemLongClickListener itemLongClickListener;

    /**
     * Tells the click listener whether the row itself or its edit button was tapped.
     */
    public enum ViewName
    {
        EDIT, ITEM
    }

    public interface OnItemClickListener
    {
        void onClick(View v, ViewName viewName, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.itemClickListener=listener;
    }

    public interface OnItemLongClickListener
    {
        void onClick(int pos);

    }

    public BookmarkAdapter(List<Bookmark> data, Context context){
        bookmarks=data;
        this.context=context;
    }
    // 0 = date section title, 1 = bookmark entry
    @Override
    public int getItemViewType(int position) {
        if(bookmarks.get(position).isItemTitle())
            return 0;
        return 1;
    }
    @Override
    public int getItemCount() {
        return bookmarks.size();
    }


    @Override
    public void onBindViewHolder(@NonNull BookmarkAdapter.ViewHolder holder, final int position) {
        // position is captured by the listeners set below, so they act on the index this row had
        // when it was last bound.
        final Bookmark bookmark=bookmarks.get(position);
        if(bookmark.isItemTitle()){
            // A new formatter per bind with the default locale and time zone; a header only ever
            // shows the date part of getCreatedAt.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.sectionTitle.setText(sdf.format(bookmark.getCreatedAt()));
        }
        else {
            if(Utils.isNightMode(context)){
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.icon.setBackgroundResource(R.drawable.earth_night);
            }
            else
                holder.icon.setBackgroundResource(R.drawable.earth);
            holder.title.setText(bookmark.getTitle());
            if(editing){
                // This if guards only the next statement; the checkbox is shown for every content
                // row while editing.
                if(editable)
                holder.editButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The old listener is cleared before setChecked so restoring the saved state
                // cannot write into whichever item the recycled row held before.
                if(!bookmark.isItemTitle()) {
                    // drop the listener of a recycled row so it does not change the old item
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(bookmark.isChecked());
                }

            }
            else {
                if(editable)
                holder.editButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);

            }
            // The tag carries the bind position to onClick, which has no other way to know which
            // row's button was pressed.
            if(editable)
            holder.editButton.setTag(position);
            // Set after setChecked, so the programmatic restore above does not fire it.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bookmarks.get(position).setChecked(isChecked);
                    // Recounts the whole list instead of adding or subtracting one, so the posted
                    // number always matches the list; for example three checked entries post
                    // CheckItemMessage(3).
                    int count=0;
                    for(int i=0;i<bookmarks.size();i++){
                        if(bookmarks.get(i).isChecked())
                            count++;
                    }
                    EventBus.getDefault().post(new CheckItemMessage(count));
                }
            });
        }

        // The edit button has the adapter as its own listener, so a tap here normally reports ITEM
        // for the row.
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    if(v.getId()!=R.id.bookmark_edit)
                        itemClickListener.onClick(v, ViewName.ITEM, position);
                    else
                        itemClickListener.onClick(v, ViewName.EDIT, position);
                }
            }
        });

        // Returning true consumes the press, so no ordinary click follows a long click.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(itemLongClickListener!=null){
                    itemLongClickListener.onClick(position);
                }
                return true;
            }
        });

    }

    public void setEditable(boolean b){
        editable=b;
    }
    /**
     * Reached from the edit button registered in ContentHolder; the int cast relies on the tag set
     * during binding.
     */
    @Override
    public void onClick(View v) {
        int tag=(int)v.getTag();
        if(itemClickListener!=null){
            if(v.getId()!=R.id.bookmark_edit)
                itemClickListener.onClick(v, ViewName.ITEM, tag);
            else
            {
                Log.i("edit bookmark",""+tag);
                itemClickListener.onClick(v, ViewName.EDIT, tag);

            }

        }
    }

    @Override
    public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookmarkAdapter.ViewHolder holder;
        // viewType 0 comes from title entries and gets the section layout; any other value gets
        // the bookmark row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_section_title, parent, false);
            holder = new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_item, parent, false);
            holder = new ContentHolder(view);
        }

        return holder;
    }

    /**
     * Shared holder type whose subclasses fill only their own views and leave the rest null, so
     * binding must branch on isItemTitle exactly as getItemViewType does.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView sectionTitle;

        public CheckBox checkBox;
        public ImageView editButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public class TitleHolder extends ViewHolder{
        public TitleHolder(View view){
            super(view);
            sectionTitle=view.findViewById(R.id.section_title);
        }
    }

    /**
     * Inner rather than static so it can read editable and register the enclosing adapter as the
     * edit button's listener.
     */
    public class ContentHolder extends ViewHolder{
        public ContentHolder(View view){
            super(view);
            title=view.findViewById(R.id.bookmark_title);
            icon=view.findViewById(R.id.history_site_icon);
            checkBox=view.findViewById(R.id.checkbox);
            if(editable){
                editButton=view.findViewById(R.id.bookmark_edit);
                editButton.setOnClickListener(BookmarkAdapter.this);
            }
        }
    }

}
