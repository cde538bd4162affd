/*
 * Applies a search engine chosen on the browser page, following the same flow as the input screen.
 * The chosen engine's icon is set on both searchIcon and browserSearchIcon, its title is stored as
 * the search-engine preference, and the popup is closed.
 */
package browser.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.models.SearchEngineItem;

import java.util.ArrayList;

public class SearchEngineSelectListener implements AdapterView.OnItemClickListener {

    public final BrowserFragment fragment;
    public final ArrayList<SearchEngineItem> engines;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchEngineItem item = engines.get(position);
        fragment.searchIcon.setImageResource(item.getIcon());
        fragment.browserSearchIcon.setImageResource(item.getIcon());
        // 把选中的搜索引擎保存到配置文件中
        SharedPreferences.Editor editor = fragment.context.getSharedPreferences(fragment.getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
        // The title rather than the position is stored, so the saved choice does not depend on the
        // order of the engines list.
        editor.putString(fragment.getString(R.string.pref_key_search_engine), item.getTitle());
        editor.apply();
        fragment.searchEnginePopup.dismiss();
    }

    public SearchEngineSelectListener(BrowserFragment fragment, ArrayList<SearchEngineItem> engines) {
        this.fragment =fragment;
        this.engines = engines;
    }
}
