/*
 * Opens a ShortcutFragment dialog for the shortcut at a given position through the fragment's
 * FragmentManager, then closes the shortcut popup whether or not a shortcut was found.
 */
package browser.listener;

import android.view.View;

import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.fragments.ShortcutFragment;
import ciwi.browser.mini.models.Shortcut;

public class ShortcutDetailListener implements View.OnClickListener {

    public final BrowserFragment fragment;
    public final int position;

    @Override
    public void onClick(View v) {
        Shortcut shortcut = fragment.shortcuts.get(position);
        // A null list entry skips the dialog, but get still throws if position is outside the
        // list.
        if (shortcut != null) {
            ShortcutFragment shortcutFragment = ShortcutFragment.newInstance(shortcut);
            shortcutFragment.show(fragment.getFragmentManager(), "lose");
        }
        fragment.shortcutPopup.dismiss();
    }

    public ShortcutDetailListener(BrowserFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
}
