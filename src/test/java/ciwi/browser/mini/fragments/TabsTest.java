/*
 * Tests the tab manager and how the current tab is chosen. It covers opening the manager from the
 * tab's button, adding, switching, closing and trashing tabs, restoring tabs from LitePal across a
 * second launch, and clamping a stored or requested index. The current index is checked through
 * the activity and through the pref_key_current_tab preference.
 */
package ciwi.browser.mini.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.bundles.BundleBuilder;
import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Tab;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TabsTest extends AppTestBase {

    /** Taps the tabs button; the ads stand-in never fills, so the manager opens at once. */
    private RecyclerView openManager() {
        click(browser().getView().findViewById(R.id.fl_bt_tabs));
        // tab_list is read right after the click, so the manager's view must exist by then.
        return activity.tabManageFragment.getView().findViewById(R.id.tab_list);
    }

    private static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardTitle(RecyclerView list, int position) {
        return ((TextView) card(list, position).findViewById(R.id.tab_item_title)).getText().toString();
    }

    private void addTab() {
        openManager();
        // The add button lives on the manager's view, so the manager is opened first each time.
        click(activity.tabManageFragment.getView().findViewById(R.id.rl_tabs_add));
    }

    @Test
    public void managerAddsSwitchesClosesAndClearsTabs() {
        launch();
        openPage("http://127.0.0.1/first", "First");
        addTab();
        addTab();
        BrowserFragment third = browser();
        // The third tab's own button shows the count 3.
        assertEquals("3", ((TextView) third.getView().findViewById(R.id.txt_bt_tab_num)).getText().toString());

        RecyclerView list = openManager();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("First", cardTitle(list, 0));
        // Closing a tab before the active one keeps the same tab active.
        click(card(list, 0).findViewById(R.id.tab_item_remove));
        assertEquals(2, list.getAdapter().getItemCount());
        // The closed tab sat before the active one, so the active tab stays the same object.
        assertSame(third, browser());

        // Card 0 is now the second tab; tapping it makes it current and stores index 0.
        click(card(list, 0));
        assertTrue(browser().isVisible());
        assertNotSame(third, browser());
        assertEquals(0, prefs().getInt(activity.getString(R.string.pref_key_current_tab), -1));

        openManager();
        // Trash leaves one new tab with an empty URL rather than none.
        click(activity.tabManageFragment.getView().findViewById(R.id.rl_tab_trash));
        assertEquals(1, activity.getBrowserFragmentList().size());
        assertTrue(browser().isVisible());
        assertEquals("", browser().getUrl());
    }

    @Test
    public void restoredTabsComeBackAtTheStoredCurrentTab() {
        // commit, not apply, so the value is written before launch reads it.
        prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_restore_tabs), true).commit();
        launch();
        addTab();
        openPage("http://127.0.0.1/second", "Second");
        addTab();
        // Switching to card 1, the Second page, before relaunch stores index 1; all three tabs are
        // saved as Tab rows.
        click(card(openManager(), 1));
        assertEquals(3, LitePal.findAll(Tab.class).size());

        // The second launch reads the rows back: three tabs with current index 1 showing the
        // Second URL.
        launch();
        assertEquals(3, activity.getBrowserFragmentList().size());
        assertEquals(1, activity.getCurBrowserIndex());
        assertTrue(browser().isVisible());
        assertEquals("http://127.0.0.1/second", browser().getUrl());
    }

    @Test
    public void tabIndexIsClampedIntoRange() {
        // A stored current tab past the tabs made falls back to the first (getCurrentBrowserFragment).
        prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.pref_key_current_tab), 3).commit();
        // Only one tab exists at this launch, so the stored 3 is past the end and index 0 is used.
        launch();
        assertEquals(0, activity.getCurBrowserIndex());
        assertTrue(browser().isVisible());

        // change_show_browser_fragment: past the end gives the last tab, negative the first.
        addTab();
        addTab();
        // Each pair is the asked position and the expected index: with three tabs, 7 gives 2, the
        // last, and -3 gives 0.
        for (int[] asked : new int[][]{{7, 2}, {-3, 0}}) {
            openManager();
            // Built like the manager's own request, and sent while the manager is open.
            Bundle bundle = BundleBuilder.createBundle("from", "tab_manage_fragment", "action", "change_show_browser_fragment");
            bundle.putInt("tab_position", asked[0]);
            activity.onFragmentInteraction(bundle);
            idle();
            assertEquals(asked[1], activity.getCurBrowserIndex());
            assertTrue(browser().isVisible());
        }
    }
}
