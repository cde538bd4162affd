/*
 * Drives the browser screen through its views with Robolectric: launching, typing into the input
 * bar, the stored input history, the search engine picker, back and forward navigation, and the
 * home shortcut grid. Each test launches the activity, acts on views by id or on fragment fields,
 * and checks both what the screen shows and the LitePal rows or shared preferences behind it. The
 * helpers open the input fragment from whichever bar is showing and read tile and history titles
 * from the laid-out children. The BackForwardWebView shadow lets the back and forward buttons see
 * the history that tests push into the WebView.
 */
package ciwi.browser.mini;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ciwi.browser.mini.fragments.InputUrlFragment;
import ciwi.browser.mini.fragments.ShortcutFragment;
import ciwi.browser.mini.models.InputHistory;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.utils.Utils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser screen: launch, input bar, input history, engine picker, navigation, shortcuts. */
@Config(shadows = HomeAndInputTest.BackForwardWebView.class)
public class HomeAndInputTest extends AppTestBase {

    /**
     * Robolectric's WebView keeps a back/forward list but leaves canGoBackOrForward unanswered
     * (always false); a real WebView answers it from that list.
     */
    @Implements(WebView.class)
    public static class BackForwardWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // Copies the shadow's list, which pushEntryToHistory fills.
            WebBackForwardList list = copyBackForwardList();
            int index = list.getCurrentIndex() + steps;
            // Example: with two entries and current index 1, steps -1 gives index 0 and true,
            // while steps +1 gives 2 and false.
            return index >= 0 && index < list.getSize();
        }
    }

    @Test
    public void firstLaunchSeedsFiveShortcutsOnceAndShowsThemWithPuzzleAndAdd() {
        launch();
        // Puzzle and Add frame the five stored shortcuts but are not rows themselves, hence 7
        // tiles for 5 rows.
        List<String> expected = Arrays.asList("Puzzle", "Youtube", "Facebook", "Twitter", "Instagram", "Reddit", "Add");
        assertEquals(expected, tileTitles());
        assertEquals(5, LitePal.findAll(Shortcut.class).size());

        // A second launch over the same database must not seed again.
        launch();
        assertEquals(expected, tileTitles());
        assertEquals(5, LitePal.findAll(Shortcut.class).size());
    }

    @Test
    public void typedUrlAndTypedSearchOpenInTheBrowser() {
        launch();
        typeAndGo("example.com/news");
        assertEquals("http://example.com/news", titleText());
        assertEquals("http://example.com/news", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_layout).getVisibility());

        // Text with spaces is treated as a search.
        typeAndGo("c# generics & constraints");
        // # becomes %23, & becomes %26 and spaces become %20 rather than +, so the whole query
        // reaches the engine.
        String search = "https://www.google.com/search?q=c%23%20generics%20%26%20constraints";
        assertEquals(search, titleText());
        assertEquals(search, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void inputHistoryIsStoredShownDeletedAndCleared() {
        launch();
        typeAndGo("example.com/a");
        // finishLoad gives the page its title; the stored history entries carry these titles.
        finishLoad(webView().getUrl(), "Example");
        typeAndGo("cute cats");
        finishLoad(webView().getUrl(), "cute cats - Google Search");

        // The next time the input bar opens the stored entries are suggested, newest first.
        click(R.id.txt_page_title);
        ListView list = inputFragment().historyList;
        assertEquals(Arrays.asList("cute cats - Google Search", "Example"), rowTitles(list));
        // A site is stored by its origin, a search by its full URL.
        assertEquals("http://example.com", inputFragment().histories.get(1).getUrl());
        assertEquals("https://www.google.com/search?q=cute%20cats", inputFragment().histories.get(0).getUrl());

        // Position 0 is the newest entry, the search.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(inputFragment().deletePopup.getContentView().findViewById(R.id.popup_delete));
        // Only the long-pressed entry goes, from the list and from the table.
        assertEquals(Arrays.asList("Example"), rowTitles(list));
        assertEquals(1, LitePal.findAll(InputHistory.class).size());

        click(R.id.input_url_clear_history);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
    }

    @Test
    public void searchEnginePickedInEitherBarShowsItsIconIsStoredAndUsed() {
        launch();
        // Opens the engine popup from the home bar.
        click(R.id.search_icon);
        pickEngine(browser().searchEnginePopup.getContentView(), 1);
        assertEquals("Bing", prefs().getString("search_engine", null));
        // The home icon and the page-bar icon switch together.
        assertEquals(R.drawable.bing, iconRes(activity.findViewById(R.id.search_icon)));
        assertEquals(R.drawable.bing, iconRes(activity.findViewById(R.id.search_icon2)));

        click(R.id.input_hint);
        assertEquals(R.drawable.bing, iconRes(inputFragment().searchIcon));
        click(R.id.input_search_icon);
        // Picking again from the input bar's own popup overwrites the stored choice.
        pickEngine(inputFragment().searchEnginesPopup.getContentView(), 3);
        assertEquals("DuckDuckGo", prefs().getString("search_engine", null));
        assertEquals(R.drawable.duckduckgo, iconRes(inputFragment().searchIcon));
        // & is encoded as %26, so the engine gets the whole term.
        goWith("AT&T");
        assertEquals("https://duckduckgo.com/?q=AT%26T", titleText());
    }

    @Test
    public void backForwardRefreshHomeAndBackTwiceOnHomeExits() {
        launch();
        // Each page commits into the WebView's back/forward list, as a real WebView does.
        typeAndGo("example.com/one");
        // Without these entries the shadow's canGoBackOrForward has no list to step through.
        shadowOf(webView()).pushEntryToHistory(webView().getUrl());
        typeAndGo("example.com/two");
        shadowOf(webView()).pushEntryToHistory(webView().getUrl());

        click(R.id.rl_bt_back);
        assertEquals("http://example.com/one", webView().getUrl());
        click(R.id.rl_bt_forward);
        assertEquals("http://example.com/two", webView().getUrl());
        click(R.id.browser_refresh);
        // Refresh reloads the current page rather than loading a URL again.
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        click(R.id.rl_bt_home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_layout).getVisibility());

        // On home the first back only warns with a toast.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutTapOpensAndAddTakesTypedUrlWithFetchedIcon() {
        launch();
        // Tile 0 is Puzzle, so tile 1 is the first seeded shortcut.
        clickTile(1);
        assertEquals("https://m.youtube.com", titleText());
        click(R.id.rl_bt_home);

        // The last tile is Add.
        clickTile(tileTitles().size() - 1);
        ShortcutFragment dialog = (ShortcutFragment) activity.getSupportFragmentManager().findFragmentByTag("lose");
        dialog.nameEdit.setText("Example");
        dialog.urlEdit.setText("example.com");
        click(dialog.confirmButton);
        // Puzzle and the five seeded shortcuts fill positions 0 to 5, so the new tile is 6 and Add
        // moves to 7.
        assertEquals("Example", tileTitles().get(6));
        assertEquals("http://example.com", LitePal.where("title=?", "Example").findFirst(Shortcut.class).getUrl());

        // The hidden AgentWeb loads the new shortcut's page; its WebView then reports the favicon.
        WebView hidden = activity.agentWeb.getWebCreator().getWebView();
        assertEquals("http://example.com", shadowOf(hidden).getLastLoadedUrl());
        Bitmap favicon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        favicon.eraseColor(Color.RED);
        // Delivers the favicon the way the WebView's chrome client would.
        shadowOf(hidden).getWebChromeClient().onReceivedIcon(hidden, favicon);
        idle();
        // Compared through the same Bitmap2Bytes conversion, so the stored icon must be exactly
        // those bytes.
        assertArrayEquals(Utils.Bitmap2Bytes(favicon), LitePal.where("title=?", "Example").findFirst(Shortcut.class).getIcon());
    }

    @Test
    public void shortcutLongPressEditsOrDeletesAndBadgesDelete() {
        launch();
        GridView grid = activity.findViewById(R.id.sites_grid);
        // Long-presses the first real shortcut to open its popup.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        click(browser().shortcutPopup.getContentView().findViewById(R.id.edit_shortcut));
        ShortcutFragment dialog = (ShortcutFragment) activity.getSupportFragmentManager().findFragmentByTag("lose");
        // The edit dialog opens prefilled with the shortcut's URL.
        assertEquals("https://m.youtube.com", dialog.urlEdit.getText().toString());
        dialog.nameEdit.setText("YT");
        click(dialog.confirmButton);
        assertEquals("YT", tileTitles().get(1));
        // Renaming keeps the URL.
        assertEquals("https://m.youtube.com", LitePal.where("title=?", "YT").findFirst(Shortcut.class).getUrl());

        // After the rename, child 2 is still Facebook.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        click(browser().shortcutPopup.getContentView().findViewById(R.id.delete_shortcut));
        assertFalse(tileTitles().contains("Facebook"));
        assertNull(LitePal.where("title=?", "Facebook").findFirst(Shortcut.class));

        // A tap on the empty home area shows the delete badges, but not on Puzzle and Add; a badge
        // deletes its tile; a second tap leaves delete mode.
        click(R.id.home_layout);
        // After that deletion, child 2 is Twitter: Puzzle, YT, Twitter, Instagram, Reddit, Add.
        View badge = grid.getChildAt(2).findViewById(R.id.delete_site);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete_site).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.delete_site).getVisibility());
        click(badge);
        assertFalse(tileTitles().contains("Twitter"));
        // Five seeded shortcuts, minus Facebook and Twitter, leave 3 rows.
        assertEquals(3, LitePal.findAll(Shortcut.class).size());
        click(R.id.home_layout);
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.delete_site).getVisibility());
    }

    // --- helpers ---

    /** Opens the input bar from home or from the page title, types the text and presses Enter. */
    private void typeAndGo(String text) {
        // On home the hint field opens the input bar; on a page the title does.
        click(browser().getIsHome() ? R.id.input_hint : R.id.txt_page_title);
        goWith(text);
    }

    private void goWith(String text) {
        EditText field = inputFragment().urlEditText;
        field.setText(text);
        // Only the key-down event is sent; it is enough to submit the text.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private InputUrlFragment inputFragment() {
        return activity.inputUrlFragment;
    }

    private void pickEngine(View popup, int position) {
        ListView list = popup.findViewById(R.id.search_engine_list);
        // Position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private void clickTile(int position) {
        GridView grid = activity.findViewById(R.id.sites_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** The titles the home grid's tiles show. */
    private List<String> tileTitles() {
        GridView grid = activity.findViewById(R.id.sites_grid);
        List<String> titles = new ArrayList<>();
        // Reads the grid's laid-out children, so list indexes match child positions.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.site_name)).getText().toString());
        }
        return titles;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.history_title)).getText().toString());
        }
        return titles;
    }

    private String titleText() {
        return ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString();
    }

    private static int iconRes(View icon) {
        // The shadow drawable remembers the resource it was created from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }
}
