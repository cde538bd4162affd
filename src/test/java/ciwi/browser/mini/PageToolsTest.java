/*
 * Checks the page tools the bottom menu reaches: find on page, full-screen mode, saving a page as
 * a web archive, the long-press image popup and night mode. The DeviceWebView shadow records find
 * calls and keeps the archive name and callback, so a test can write the archive itself and then
 * report it as the device would. Menu actions are sent as the bottom dialog sends them, and each
 * test checks visibility, toasts, preferences, LitePal rows or the URL last loaded. Only the image
 * test starts a MockWebServer and binds the downloader, which the after-method then tears down.
 */
package ciwi.browser.mini;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.models.DownloadFile;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Find on page, full screen, save page, long-press, night mode. */
@Config(shadows = PageToolsTest.DeviceWebView.class)
public class PageToolsTest extends AppTestBase {
    private MockWebServer server;

    /** The parts of the device's WebView these tests use: find in page and web archives. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * The last text passed to findAllAsync.
         */
        String found;
        /**
         * One entry per findNext call: true for forward, false for back.
         */
        final List<Boolean> steps = new ArrayList<>();
        boolean cleared;
        /**
         * The archive path the app asked for; the shadow writes nothing to it.
         */
        String archive;
        /**
         * Kept so the test can report the saved path once it has written the file.
         */
        ValueCallback<String> archiveSaved;

        @Implementation
        protected void findAllAsync(String find) {
            found = find;
        }

        @Implementation
        protected void findNext(boolean forward) {
            steps.add(forward);
        }

        @Implementation
        protected void clearMatches() {
            cleared = true;
        }

        @Implementation
        protected void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
            archive = basename;
            archiveSaved = callback;
        }
    }

    @After
    public void stopServer() throws Exception {
        // Skipped unless the image test started a server and bound the downloader.
        if (server != null) {
            FileDownloader.getImpl().unBindService();
            server.shutdown();
        }
    }

    private void menu(String action) {
        // Builds the same bundle the bottom dialog sends for an action, then idles the looper.
        Bundle bundle = new Bundle();
        bundle.putString("from", "bottom_dialog_fragment");
        bundle.putString("action", action);
        activity.onFragmentInteraction(bundle);
        idle();
    }

    private DeviceWebView device(WebView webView) {
        return (DeviceWebView) shadowOf(webView);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int drawableId(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The home background and bottom bar have these colours, and the first tile's name shows on that background. */
    private void assertHomeColours(int background, int bottomBar) {
        View home = browser().getView();
        // The home view's background must be a plain ColorDrawable for this cast.
        int colour = ((ColorDrawable) home.getBackground()).getColor();
        assertEquals(activity.getColor(background), colour);
        assertEquals(activity.getColor(bottomBar), ((ColorDrawable) home.findViewById(R.id.bottom_bar).getBackground()).getColor());
        View tile = ((GridView) home.findViewById(R.id.sites_grid)).getChildAt(0);
        // The tile name's text colour must differ from the background, so it stays readable in
        // either mode.
        assertNotEquals(colour, ((TextView) tile.findViewById(R.id.site_name)).getCurrentTextColor());
    }

    @Test
    public void findOnPageStepsThroughMatchesAndCloseClears() {
        launch();
        DeviceWebView web = device(openPage("http://localhost:8/news", null));
        menu("find_on_page");
        assertEquals(View.VISIBLE, visibility(R.id.find_on_page_layout));
        assertEquals(View.GONE, visibility(R.id.browser_top_bar_layout));

        ((EditText) activity.findViewById(R.id.edt_find)).setText("weather");
        assertEquals("weather", web.found);
        click(R.id.rl_find_on_page_next);
        click(R.id.rl_find_on_page_prev);
        // Next steps forward, previous steps back.
        assertEquals(List.of(true, false), web.steps);

        click(R.id.close_find_on_page);
        // Closing clears the highlighted matches as well as the field.
        assertTrue(web.cleared);
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_find)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.find_on_page_layout));
        assertEquals(View.VISIBLE, visibility(R.id.browser_top_bar_layout));
    }

    @Test
    public void fullScreenHidesBarsUntilTheFloatingButtonIsTapped() {
        launch();
        openPage("http://localhost:8/news", null);
        menu("open_full_mode");
        assertEquals(View.VISIBLE, visibility(R.id.float_full));
        assertEquals(View.GONE, visibility(R.id.bottom_bar));
        assertEquals(View.GONE, visibility(R.id.appbar));

        // Tapping the floating button leaves full screen and brings back both bars.
        click(R.id.float_full);
        assertEquals(View.GONE, visibility(R.id.float_full));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_bar));
        assertEquals(View.VISIBLE, visibility(R.id.appbar));
    }

    @Test
    public void savedPageIsListedAndReopensFromTheFile() throws Exception {
        launch();
        String url = "http://localhost:8/article";
        WebView webView = openPage(url, null);
        // The page title becomes the archive's file name.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Article");
        menu("download_page");

        // the device writes the archive, then reports its path
        DeviceWebView web = device(webView);
        File archive = new File(Environment.getExternalStorageDirectory(), "Download/Article.mht");
        assertEquals(archive.getPath(), web.archive);
        // The shadow writes nothing, so the test creates the file the device would have written.
        archive.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(archive)) {
            out.write("MIME-Version: 1.0\r\n\r\nArticle".getBytes(StandardCharsets.UTF_8));
        }
        // Reporting the path adds the download row and shows the toast.
        web.archiveSaved.onReceiveValue(web.archive);
        assertEquals("Page saved to Downloads", ShadowToast.getTextOfLatestToast());

        // reopened after a relaunch, in a tab that has no web view yet
        launch();
        menu("show_download_fragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = activity.downloadFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Article.mht", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        // The size column shows the byte count with a B suffix for a file this small.
        assertEquals(archive.length() + "B", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        click(row.findViewById(R.id.dl_operate_btn));

        // Opening the row closes the downloads list.
        assertNull(activity.downloadFragment);
        webView = webView();
        // The archive loads from its file path, not from the network.
        assertEquals("file:///" + archive.getPath(), shadowOf(webView).getLastLoadedUrl());
        // The title bar shows the page's original URL, not the file path, so the row must keep
        // that URL.
        assertEquals(url, ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString());
    }

    @Test
    public void pageTitleWithASlashIsSavedInsideDownloads() {
        launch();
        WebView webView = openPage("http://localhost:8/live", null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "AC/DC live");
        menu("download_page");
        DeviceWebView web = device(webView);
        // The slash becomes an underscore, so the archive stays a single file directly inside
        // Download.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/AC_DC live.mht").getPath(), web.archive);
        web.archiveSaved.onReceiveValue(web.archive);
        assertEquals("AC_DC live.mht", LitePal.findAll(DownloadFile.class).get(0).getFileName());
    }

    @Test
    public void longPressOnAnImageOpensItOrSavesIt() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path returns 500 bytes as image/jpeg.
                return new MockResponse().setBody(new Buffer().write(new byte[500])).setHeader("Content-Type", "image/jpeg");
            }
        });
        server.start();
        launch();
        // Saving the image goes through the real downloader, so it is bound as in the download
        // tests.
        DownloadTest.bindDownloader(activity.getApplication());
        WebView webView = openPage(server.url("/gallery").toString(), null);
        String image = server.url("/img/cat.jpg").toString();
        // The hit test reports an image link at the image URL, which both popup actions use.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image));
        BrowserFragment browser = browser();

        longPress(webView);
        click(browser.longClickPopup.getContentView().findViewById(R.id.popup_view_img));
        // Viewing loads the image URL in the same WebView and closes the popup.
        assertEquals(image, shadowOf(webView).getLastLoadedUrl());
        assertFalse(browser.longClickPopup.isShowing());

        longPress(webView);
        click(browser.longClickPopup.getContentView().findViewById(R.id.popup_save_img));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadFile row = LitePal.findAll(DownloadFile.class).get(0);
        // The name is the last path segment of the image URL.
        assertEquals("cat.jpg", row.getFileName());
        // Waits on the row found by its id until status 2, then the file must hold all 500 bytes.
        DownloadTest.runDownloads(() -> LitePal.find(DownloadFile.class, row.id).getStatus() == 2);
        assertEquals(500, new File(Environment.getExternalStorageDirectory(), "Download/cat.jpg").length());
    }

    private void longPress(WebView webView) {
        long now = SystemClock.uptimeMillis();
        // Any point inside the view works; the down event starts the press before the long-click.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        // Chromium detects the long press and calls the view's long-click listener
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        idle();
        assertTrue(browser().longClickPopup.isShowing());
    }

    @Test
    public void nightModeInjectsTheNightCssAndSurvivesARelaunch() throws Exception {
        launch();
        String nightCss;
        // Encoded without line breaks, so it can be matched as one substring of the script.
        try (InputStream in = activity.getResources().openRawResource(R.raw.night)) {
            nightCss = Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
        }
        WebView webView = openPage("http://localhost:8/news", null);
        menu("switch_night_mode");

        assertTrue(prefs().getBoolean(activity.getString(R.string.pref_key_night_mode), false));
        // The CSS is injected by loading a javascript: URL.
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains(nightCss));
        int nightBar = activity.getResources().getColor(R.color.main_bg_night);
        assertEquals(nightBar, activity.getWindow().getStatusBarColor());
        // On a page the back button shows its night icon.
        assertEquals(R.drawable.ic_back_night, drawableId(activity.findViewById(R.id.img_bt_back)));
        assertHomeColours(R.color.main_bg_night, R.color.bottom_bar_bg_night);

        launch();
        assertEquals(nightBar, activity.getWindow().getStatusBarColor());
        // After the relaunch the screen is home with nothing to go back to, so the disabled night
        // icon shows.
        assertEquals(R.drawable.ic_back_disabled_night, drawableId(activity.findViewById(R.id.img_bt_back)));
        assertHomeColours(R.color.main_bg_night, R.color.bottom_bar_bg_night);
        webView = openPage("http://localhost:8/sports", null);
        // The preference survived, so a newly opened page gets the CSS again.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(nightCss));

        click(R.id.rl_bt_home);
        // Switching once more from home brings back the day colours.
        menu("switch_night_mode");
        assertHomeColours(R.color.main_bg, R.color.bottom_bar_bg);
    }
}
