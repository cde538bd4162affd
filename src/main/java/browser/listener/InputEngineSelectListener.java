/*
 * Applies a search engine chosen from the engine popup of the URL input screen. The clicked
 * position indexes the engines list given at construction. That engine's icon is shown on the
 * search button, and its title is saved in shared preferences under the search-engine key before
 * the popup closes.
 */
package browser.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.fragments.InputUrlFragment;
import ciwi.browser.mini.models.SearchEngineItem;

import java.util.ArrayList;

public class InputEngineSelectListener implements AdapterView.OnItemClickListener {

    public final InputUrlFragment fragment;
    public final ArrayList<SearchEngineItem> engines;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchEngineItem item = engines.get(position);
        fragment.searchIcon.setImageResource(item.getIcon());
        // 把选中的搜索引擎保存到配置文件中
        SharedPreferences.Editor editor = fragment.context.getSharedPreferences(fragment.getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
        editor.putString(fragment.getString(R.string.pref_key_search_engine), item.getTitle());
        // apply writes the preference asynchronously, so the click handler does not wait on
        // storage.
        editor.apply();
        fragment.searchEnginesPopup.dismiss();
    }

    public InputEngineSelectListener(InputUrlFragment fragment, ArrayList<SearchEngineItem> engines) {
        this.fragment =fragment;
        this.engines = engines;
    }
}
