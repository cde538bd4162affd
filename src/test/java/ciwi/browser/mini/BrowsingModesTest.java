/*
 * End-to-end checks of browsing settings through the menu and the WebView's clients. Menu
 * positions 5 and 6 toggle incognito and desktop mode, and each is checked again after a second
 * tap. Page events are simulated by calling the WebViewClient and WebChromeClient the app
 * installed, with hand-built requests and a host-lookup error. Results are read from the LitePal
 * tables, the WebView settings and the visible views.
 */
package ciwi.browser.mini;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.models.History;
import ciwi.browser.mini.models.InputHistory;

import org.junit.Test;
import org.litepal.LitePal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incognito, desktop mode, ad blocking, browsing history, the main-frame error page. */
public class BrowsingModesTest extends AppTestBase {

    /**
     * Compared whole, so this must match the app's desktop agent exactly.
     */
    private static final String DESKTOP_UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";

    @Test
    public void incognitoStoresNoHistoryAndChangesTheTabIcon() {
        launch();
        // Taps by grid position, so a change in menu order breaks these tests.
        menuItem(5);
        assertTrue(prefs().getBoolean(activity.getString(R.string.pref_key_incognito_mode), false));
        assertEquals(R.drawable.ic_incognito_tabs, tabIcon());

        typeInInputBar("news.example.org");
        finishLoad("http://news.example.org/", "News");
        assertEquals(0, LitePal.findAll(History.class).size());
        // Both the browsing-history table and the typed-input table stay empty while incognito.
        assertEquals(0, LitePal.findAll(InputHistory.class).size());

        menuItem(5);
        assertEquals(R.drawable.ic_tabs, tabIcon());
    }

    @Test
    public void desktopModeSwitchesTheUserAgentAndReloads() {
        launch();
        typeInInputBar("news.example.org");
        WebView web = webView();
        menuItem(6);
        // Each toggle sets the agent and reloads once, so the reload count rises by one per tap.
        assertEquals(DESKTOP_UA, web.getSettings().getUserAgentString());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        menuItem(6);
        // Off gives the WebView its default agent back.
        assertFalse(web.getSettings().getUserAgentString().contains("Macintosh"));
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void adHostsGetAnEmptyResponseOthersPass() throws Exception {
        launch();
        typeInInputBar("news.example.org");
        WebView web = webView();
        // Ad block is on (the setting defaults to on).
        WebResourceResponse ad = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, request("https://ads.doubleclick.net/ad.js", false));
        // The ad URL gets a non-null response, because ads.doubleclick.net, or a parent domain of
        // it, is in the host list.
        assertNotNull(ad);
        // -1 on the first read shows the response body is empty.
        assertEquals(-1, ad.getData().read());
        // null means the WebView loads the request itself.
        assertNull(shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, request("http://news.example.org/app.js", false)));
    }

    @Test
    public void visitedPageIsRecordedInHistory() {
        launch();
        typeInInputBar("news.example.org");
        WebView web = webView();
        // A sub-resource (an image on a host that does not resolve) fails while the page loads.
        shadowOf(web).getWebViewClient().onReceivedError(web,
                request("http://img.example.net/a.png", false), error());
        // The sub-resource error above must not stop the page from being recorded, so exactly one
        // History row follows.
        finishLoad("http://news.example.org/", "News");

        List<History> rows = LitePal.findAll(History.class);
        assertEquals(1, rows.size());
        History history = rows.get(0);
        assertEquals("http://news.example.org/", history.getUrl());
        assertEquals("News", history.getTitle());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPage() {
        launch();
        typeInInputBar("news.example.org");
        WebView web = webView();
        // Only the main-frame flag distinguishes this call from the sub-resource error above; here
        // the error page must appear.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://news.example.org/", true), error());
        idle();

        // The error layout (web_error_page) shows over the page, in the web view's frame.
        ViewGroup frame = (ViewGroup) web.getParent();
        // Assumes the error view is the frame's last child and is a TextView.
        TextView errorPage = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(activity.getString(R.string.page_error), errorPage.getText().toString());
        assertTrue(errorPage.isShown());
    }

    private int tabIcon() {
        ImageView icon = activity.findViewById(R.id.img_bt_tabs);
        // Drawables are compared by the resource id they were created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only the URL and the main-frame flag vary; the method is always GET, with no headers,
     * redirect or gesture.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Always reports ERROR_HOST_LOOKUP with the matching net description.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
