/*
 * Tests the settings screen opened from the bottom menu. Choice rows open a check-list dialog; the
 * picked position is written to shared preferences and shown on the row. Switch rows flip stored
 * booleans, and the clear-data screen removes only the kinds of data that are checked. Several
 * checks look at a WebView, so the page must exist when the setting changes or be created after
 * it. Preference keys come from string resources, the same keys the app reads.
 */
package ciwi.browser.mini.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Bookmark;
import ciwi.browser.mini.models.CheckItem;
import ciwi.browser.mini.models.History;
import ciwi.browser.mini.models.InputHistory;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** Opens Settings from the bottom menu (item 3). */
    private View openSettings() {
        // Menu item 3 opens settings.
        menuItem(3);
        return activity.settingsFragment.getView();
    }

    /** Taps a row that opens the check-list dialog and picks the item at position. */
    private void pick(View settings, int row, int position) {
        click(settings.findViewById(row));
        DialogCheckListFragment dialog = (DialogCheckListFragment) activity.getSupportFragmentManager().findFragmentByTag("check_list_dialog");
        ListView list = dialog.getView().findViewById(R.id.check_list);
        // Builds the row view for the position and clicks it with the position as the id too, so
        // the dialog's item listener receives an ordinary item click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void choiceRowsStoreAndApplyTheirValues() {
        launch();
        View settings = openSettings();
        // Search engine position 3 and user agent position 1; the agent is stored under its name.
        pick(settings, R.id.search_engine_layout, 3);
        pick(settings, R.id.user_agent_layout, 1);
        assertEquals("DuckDuckGo", text(settings, R.id.cur_search_engine));
        assertEquals("iPhone", prefs().getString(activity.getString(R.string.pref_key_user_agent), null));
        assertEquals("iPhone", text(settings, R.id.cur_user_agent));
        click(settings.findViewById(R.id.common_topbar_back));

        // A typed search uses the engine; a new web view gets the agent.
        WebView webView = typeInInputBar("cats");
        // A plain word is taken as a search, so the URL becomes the chosen engine's query with
        // q=cats.
        assertEquals("https://duckduckgo.com/?q=cats", browser().getUrl());
        // Checked with contains, because only the chosen agent's name must appear in the full
        // string.
        assertTrue(webView.getSettings().getUserAgentString().contains("iPhone"));

        // Text size is applied to the open tab at once.
        settings = openSettings();
        // Position 1 stores the string 150 and shows Large on the row; the open WebView's text
        // zoom becomes 150 percent without reloading.
        pick(settings, R.id.text_size_layout, 1);
        assertEquals("150", prefs().getString(activity.getString(R.string.pref_key_text_zoom_size), null));
        assertEquals("Large", text(settings, R.id.cur_text_size));
        assertEquals(150, webView.getSettings().getTextZoom());
    }

    @Test
    public void settingsAskedForAgainWhileOpenStayOpen() {
        launch();
        openSettings();
        Bundle show = new Bundle();
        show.putString("from", "bottom_dialog_fragment");
        show.putString("action", "show_settings_fragment");
        // Sends the same bundle the bottom menu sends while settings is already shown; the screen
        // must remain visible.
        activity.onFragmentInteraction(show);
        idle();
        assertTrue(activity.settingsFragment.isVisible());
    }

    /** Android keeps a dialog's arguments in a Parcel while the app is in the background. */
    @Test
    public void checkListDialogItemsComeBackFromAParcel() {
        launch();
        click(openSettings().findViewById(R.id.search_engine_layout));
        Bundle args = activity.getSupportFragmentManager().findFragmentByTag("check_list_dialog").getArguments();
        // Writes the dialog's arguments to a Parcel and reads them back, as the system does when
        // saving state; the class loader lets the CheckItem list be rebuilt.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        // Rewinds to the start before reading, since writing left the position at the end.
        parcel.setDataPosition(0);
        ArrayList<CheckItem> items = parcel.readBundle(CheckItem.class.getClassLoader()).getParcelableArrayList("data");
        // Position 3 must keep the same title after the round trip, so CheckItem must write and
        // read its title.
        assertEquals("DuckDuckGo", items.get(3).getTitle());
    }

    @Test
    public void switchRowsStoreTheirValues() {
        launch();
        // The page is opened first so that a live WebView exists for the no-picture setting to
        // reach.
        WebView webView = typeInInputBar("http://127.0.0.1/page");
        View settings = openSettings();
        click(settings.findViewById(R.id.ad_block_switch));
        click(settings.findViewById(R.id.no_picture_switch));
        click(settings.findViewById(R.id.location_switch));
        click(settings.findViewById(R.id.restore_switch));

        // Each default is the opposite of the expected value, so a missing key fails the check;
        // after one click ad block must be off and the other three on.
        assertFalse(prefs().getBoolean(activity.getString(R.string.pref_key_ad_block), true));
        assertTrue(prefs().getBoolean(activity.getString(R.string.pref_key_no_picture), false));
        assertTrue(prefs().getBoolean(activity.getString(R.string.pref_key_location_access), false));
        assertTrue(prefs().getBoolean(activity.getString(R.string.pref_key_restore_tabs), false));
        // No pictures is applied to open tabs through upgrade_browser_setting.
        assertTrue(webView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void feedbackRowOpensTheMailApp() {
        // A mail app that takes mailto: links.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity that handles SENDTO with the mailto scheme, so a lookup for the
        // feedback intent finds a handler.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        packageManager.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        packageManager.addIntentFilterForActivity(mail, filter);
        launch();
        View settings = openSettings();

        click(settings.findViewById(R.id.feedback_layout));
        // The started intent is recorded on the application's shadow.
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@mail.example", feedback.getDataString());
    }

    @Test
    public void clearDataClearsTheCheckedKinds() throws Exception {
        launch();
        History history = new History();
        history.setUrl("http://127.0.0.1/visited");
        history.save();
        InputHistory typed = new InputHistory();
        typed.setUrl("http://127.0.0.1/typed");
        typed.save();
        Bookmark bookmark = new Bookmark();
        bookmark.setUrl("http://127.0.0.1/kept");
        bookmark.save();
        // A cookie and a cache file give the two non-database kinds something to clear.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b");
        File cached = new File(activity.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());

        View settings = openSettings();
        click(settings.findViewById(R.id.clear_data_layout));
        View clear = activity.clearDataFragment.getView();
        // Only history and cookies are checked, and cache is left unchecked for the first clear.
        click(clear.findViewById(R.id.checkbox_clear_history));
        click(clear.findViewById(R.id.checkbox_clear_cookies));
        click(clear.findViewById(R.id.clear_history));

        assertEquals(activity.getString(R.string.clear_history_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LitePal.findAll(History.class).size());
        // Clearing history also removes typed input history.
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        // Unchecked kinds stay.
        assertTrue(cached.exists());
        assertEquals(1, LitePal.findAll(Bookmark.class).size());

        // Checking cache and clearing again then removes the file.
        clear.findViewById(R.id.checkbox_clear_cache).performClick();
        click(clear.findViewById(R.id.clear_history));
        assertFalse(cached.exists());
    }
}
