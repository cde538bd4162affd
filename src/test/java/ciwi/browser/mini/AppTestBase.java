/*
 * Base for Robolectric tests that run the whole app. Before each test it clears static SDK holders
 * and starts a local promo server, storing its address in the "bratelio.server" system property.
 * After each test it shuts the server down. Tests call launch first; the helpers then act on the
 * launched activity's views and fragments. idle drains the main looper after each action, so
 * posted work has run before any assertion.
 */
package ciwi.browser.mini;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import ads.sdk.common.app.info.AppInfo;
import bratelio.promo.IconAdHelper;
import bratelio.promo.PrefsUtil;
import ciwi.browser.mini.fragments.BottomDialogFragment;
import ciwi.browser.mini.fragments.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (App, then the launcher MainActivity) with the promo server
 * stand-in running and the SDK pointed at it; tests then tap the real views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PromoServer promoServer;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Each test is a fresh install in a fresh process: the SDK's process-wide holders start empty. */
    @Before
    public void freshProcess() {
        // These static fields persist across tests in one JVM. Clearing them keeps one test's
        // preferences, config or ads from leaking into the next.
        PrefsUtil.preferences = null;
        PrefsUtil.onlineConfig = null;
        AppInfo.deviceInfo = null;
        IconAdHelper.ads = null;
    }

    @Before
    public void startPromoServer() throws Exception {
        promoServer = new PromoServer();
        // Port 0 lets the server choose a free port; start returns the address that is then stored
        // in the property.
        System.setProperty("bratelio.server", promoServer.start(0));
    }

    @After
    public void stopPromoServer() throws Exception {
        // Runs even when the test fails, so the port is freed.
        promoServer.shutdown();
    }

    /** Launches MainActivity (a relaunch when one is running: that one is destroyed first). */
    protected MainActivity launch() {
        if (controller != null) {
            // The old activity goes through pause, stop and destroy, so its fragments and
            // listeners are torn down before the new one starts.
            controller.pause().stop().destroy();
        }
        // setup drives the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due, because Robolectric does not run
        // them by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for work on other threads (the SDK's requests, downloads). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit. A timeout returns silently, so callers must
        // assert the condition themselves afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling each round lets results posted back to the main thread arrive.
            idle();
        }
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        // performClick runs the listener at once; idle then flushes whatever it posted.
        view.performClick();
        idle();
    }

    protected BrowserFragment browser() {
        return activity.getCurrentBrowserFragment();
    }

    /** The current tab's WebView. */
    protected WebView webView() {
        return browser().getAgentWeb().getWebCreator().getWebView();
    }

    /** The app's preference file (usable before launch). */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    /** Taps the menu button; the ads stand-in never fills, so the gate opens the sheet at once. */
    protected BottomDialogFragment openMenu() {
        click(browser().getView().findViewById(R.id.rl_bt_list));
        // Finds the sheet by the fragment tag "dialog"; the result is null when no menu was shown.
        return (BottomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Taps the item at the position in the open menu sheet. */
    protected static void tap(BottomDialogFragment menu, int position) {
        GridView grid = menu.getDialog().findViewById(R.id.bt_menu_grid);
        // The item view is built by the adapter rather than taken from the grid's children, so the
        // tap works whatever the grid has laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Opens the bottom menu and taps the item at the position. */
    protected void menuItem(int position) {
        tap(openMenu(), position);
    }

    /** Types the text into the input bar and taps Go; returns the tab's WebView. */
    protected WebView typeInInputBar(String text) {
        click(browser().getView().findViewById(R.id.input_hint));
        // Sets the text directly on the edit field, with no key events.
        activity.inputUrlFragment.urlEditText.setText(text);
        click(activity.inputUrlFragment.getView().findViewById(R.id.ll_search));
        return webView();
    }

    /** What the WebView reports when a page has loaded: its title (none if null), then the finished page. */
    protected void finishLoad(String url, String title) {
        WebView web = webView();
        if (title != null) {
            // The title is reported before the finished page, in that order.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** Types a URL into the input bar and lets the WebView report the page as loaded. */
    protected WebView openPage(String url, String title) {
        WebView web = typeInInputBar(url);
        finishLoad(url, title);
        return web;
    }
}
