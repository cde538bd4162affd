/*
 * Supplies grid tiles for a list of Shortcut entries. Each tile shows a title and an icon decoded
 * from stored bytes, or a native ad view in place of the tile when the entry carries one. When
 * delete mode is on, inner tiles show a delete badge whose tap reports the tile's position to the
 * listener. Text color follows the night-mode flag read from shared preferences on each bind.
 * setShowDelete only stores the flag, so badges change when tiles are next drawn.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.utils.AdUtils;
import ciwi.browser.mini.utils.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class ShortcutAdapter extends BaseAdapter {

    public Context context;
    public List<Shortcut> shortcuts;
    public onItemDeleteListener deleteListener;
    /**
     * Starts false in the constructor and is read unboxed in getView.
     */
    public Boolean showDelete;
    /**
     * Opened once here and read on every getView.
     */
    public SharedPreferences preferences;


    public ShortcutAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;
        showDelete = false;
        preferences = context.getSharedPreferences(
                context.getString(R.string.pref_file_name), Context.MODE_PRIVATE
        );
    }

    @Override
    public int getCount() {
        return shortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return shortcuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Looked up before the view is set up, so one lookup serves the whole bind.
        final Shortcut shortcut = shortcuts.get(position);
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.sites_grid_item, parent, false);
            itemHolder.deleteButton = convertView.findViewById(R.id.delete_site);
            itemHolder.icon = convertView.findViewById(R.id.site_icon);
            itemHolder.name = convertView.findViewById(R.id.site_name);
            itemHolder.adPlaceholder = convertView.findViewById(R.id.site_ad_placeholder);
            itemHolder.itemLayout = convertView.findViewById(R.id.sites_item_layout);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Both states are set every time because convertView may come from a row in the other
        // state. Puzzle (first) and Add (last) get no badge, as they get no long-press popup.
        if (showDelete && position > 0 && position < shortcuts.size() - 1) {
            itemHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            itemHolder.deleteButton.setVisibility(View.GONE);
        }

        // Night mode counts as off when the preference has never been saved.
        if (preferences.getBoolean(context.getString(R.string.pref_key_night_mode), false)) {
            itemHolder.name.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            itemHolder.name.setTextColor(context.getResources().getColor(R.color.black));
        }

        // A fresh listener per bind captures this position, so a recycled badge reports its
        // current tile. The delete listener must be set before any badge is tapped.
        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
        // An empty or null title clears the text, so a reused tile does not keep the previous
        // name.
        if (!TextUtils.isEmpty(shortcut.getTitle())) {
            itemHolder.name.setText(shortcuts.get(position).getTitle());
        } else {
            itemHolder.name.setText("");
        }
        // The icon bytes are decoded again on every bind; a null icon clears the image.
        if (shortcuts.get(position).getIcon() != null) {
            itemHolder.icon.setImageBitmap(Utils.Bytes2Bitmap(shortcuts.get(position).getIcon()));
        } else {
            itemHolder.icon.setImageDrawable(null);
        }
        // An ad entry hides the normal tile and shows the placeholder, and a plain entry does the
        // reverse, so either kind can reuse the other's view.
        if (shortcut.getUnifiedNativeAd() == null) {
            itemHolder.itemLayout.setVisibility(View.VISIBLE);
            itemHolder.adPlaceholder.setVisibility(View.GONE);
        } else {
            // Cleared first so a reused placeholder never holds two ad views.
            itemHolder.adPlaceholder.removeAllViews();

            // A new ad view is inflated for every bind of an ad entry and filled by AdUtils before
            // it is added.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_icon_unified, null);
            AdUtils.populateUnifiedNativeAdView(shortcut.getUnifiedNativeAd(), adView);

            itemHolder.adPlaceholder.addView(adView);
            itemHolder.adPlaceholder.setVisibility(View.VISIBLE);
            itemHolder.itemLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setShowDelete(Boolean showDelete) {
        this.showDelete = showDelete;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    public class ItemHolder {
        public ImageView deleteButton;
        public ImageView icon;
        public TextView name;
        public FrameLayout itemLayout;
        public FrameLayout adPlaceholder;
    }
}
