/*
 * Launches the app through the shared test base and prints the first screen instead of asserting:
 * the home grid's tile titles, the search hint and the tab count label. It fails only if launching
 * or a view lookup throws.
 */
package ciwi.browser.mini;

import android.widget.GridView;
import android.widget.TextView;

import ciwi.browser.mini.models.Shortcut;

import org.junit.Test;

/**
 * The app's start (README): Robolectric plays the host, Android starts App, then the launcher
 * MainActivity, with the promo server stand-in running and the SDK pointed at it. Prints what
 * the first screen shows. Not part of the test suite (no *Test name); run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        launch();
        GridView grid = activity.findViewById(R.id.sites_grid);
        StringBuilder tiles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Shortcut, so the grid must hold Shortcut objects; the
            // comma goes before every title but the first.
            tiles.append(i > 0 ? ", " : "").append(((Shortcut) grid.getAdapter().getItem(i)).getTitle());
        }
        System.out.println("Home grid: " + tiles);
        System.out.println("Search hint: " + ((TextView) activity.findViewById(R.id.input_hint)).getText());
        System.out.println("Tabs: " + ((TextView) activity.findViewById(R.id.txt_bt_tab_num)).getText());
    }
}
