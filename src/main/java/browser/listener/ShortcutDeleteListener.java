/*
 * Deletes the shortcut at a given position when chosen from the shortcut popup. It hands the
 * shortcut to MainActivity's deleteShortcut and refreshes the fragment's shortcut adapter. It
 * closes the popup whether or not an entry was found.
 */
package browser.listener;

import android.view.View;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.models.Shortcut;

public class ShortcutDeleteListener implements View.OnClickListener {

    public final BrowserFragment fragment;
    public final int position;

    @Override
    public void onClick(View v) {
        Shortcut shortcut = fragment.shortcuts.get(position);
        if (shortcut != null) {
            ((MainActivity)fragment.context).deleteShortcut(shortcut);
            fragment.shortcutAdapter.notifyDataSetChanged();
        }
        fragment.shortcutPopup.dismiss();
    }

    public ShortcutDeleteListener(BrowserFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
}
