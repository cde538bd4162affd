/*
 * Exercises the bottom sheet menu by tapping items by position. Each tap is checked either by the
 * fragment that appears, found by tag in the activity's fragment manager, or by the state it
 * changes. Toolbox items are reached by first tapping item 8, which shows the toolbox list in the
 * same sheet, so later positions count within that list. The menu is reopened before each item
 * whose action closes it.
 */
package ciwi.browser.mini.fragments;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.R;
import ciwi.browser.mini.ScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BottomMenuTest extends AppTestBase {

    private Fragment shown(String tag) {
        // Gives null when no fragment with that tag is attached; this proves the sheet, tagged
        // dialog, was dismissed.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void mainItemsDoTheirActionsAndQuitFinishes() {
        launch();
        BottomDialogFragment menu = openMenu();
        assertTrue(menu.getDialog().isShowing());

        tap(menu, 1);
        assertNull(shown("dialog"));
        assertTrue(shown("history_bookmark").isVisible());
        // Each screen's back button is pressed before the next item, and after settings the
        // browser tab is visible again.
        click(shown("history_bookmark").getView().findViewById(R.id.common_topbar_back));

        tap(openMenu(), 2);
        assertTrue(shown("download_fragment").isVisible());
        click(shown("download_fragment").getView().findViewById(R.id.common_topbar_back));

        tap(openMenu(), 3);
        assertTrue(shown("settings_fragment").isVisible());
        click(shown("settings_fragment").getView().findViewById(R.id.common_topbar_back));
        assertTrue(browser().isVisible());

        // Night, incognito and desktop each switch on once, so the menu shows them on.
        tap(openMenu(), 4);
        tap(openMenu(), 5);
        tap(openMenu(), 6);
        menu = openMenu();
        // Icons are compared as drawable resource ids at positions 4, 5 and 6 of mainMenus.
        assertEquals(List.of(R.drawable.ic_bt_night_btn_on, R.drawable.ic_bt_incognito_on, R.drawable.ic_desktop_on),
                List.of(menu.mainMenus.get(4).icon, menu.mainMenus.get(5).icon, menu.mainMenus.get(6).icon));
        tap(menu, 7);
        assertEquals(View.VISIBLE, browser().getView().findViewById(R.id.float_full).getVisibility());

        // Item 9 quits, which finishes the activity.
        tap(openMenu(), 9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolboxItemsShareFindAndScan() {
        // Camera is granted up front for the scan item at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launch();
        openPage("http://127.0.0.1/menu", "Menu page");

        // Toolbox: the sheet stays open on its own items.
        BottomDialogFragment menu = openMenu();
        tap(menu, 8);
        assertEquals(View.VISIBLE, menu.getDialog().findViewById(R.id.bt_menu_back).getVisibility());
        tap(menu, 0);
        // Sharing goes through a chooser; the page URL is the EXTRA_TEXT of the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/menu", share.getStringExtra(Intent.EXTRA_TEXT));

        menu = openMenu();
        tap(menu, 8);
        // Within the toolbox, position 2 is find on page and position 3 is scan.
        tap(menu, 2);
        assertEquals(View.VISIBLE, browser().getView().findViewById(R.id.find_on_page_layout).getVisibility());

        menu = openMenu();
        tap(menu, 8);
        tap(menu, 3);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertNull(shown("dialog"));
    }
}
