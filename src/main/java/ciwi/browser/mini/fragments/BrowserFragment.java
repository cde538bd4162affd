/*
 * Runs one browser tab as a fragment: a home grid of shortcuts, and a web view created lazily the
 * first time a URL is loaded. Navigation, search and shortcut actions all funnel into goUrl, which
 * toggles between the home layout and the web layout and loads through the shared AgentWeb
 * instance. The anonymous chrome and view clients update the title, the stored Tab row, browsing
 * history and input history as pages load, and apply ad blocking and the night-mode stylesheet.
 * Back and forward actions consult getBackNavState and getForwardNavState, whose integer codes
 * decide whether to move in web history, return home or close find-on-page. The host activity must
 * implement OnFragmentInteractionListener and is cast to MainActivity for shortcuts, tab counts
 * and download listeners.
 */
package ciwi.browser.mini.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import browser.listener.HeadResponseCallback;
import browser.listener.SearchEngineSelectListener;
import browser.listener.ShortcutDetailListener;
import browser.listener.ShortcutDeleteListener;
import browser.listener.UrlOpenListener;
import browser.listener.DownloadImageListener;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.ScanActivity;
import ciwi.browser.mini.adapters.SearchEnginesAdapter;
import ciwi.browser.mini.adapters.ShortcutAdapter;
import ciwi.browser.mini.controllers.HistoryController;
import ciwi.browser.mini.controllers.InputHistoryController;
import ciwi.browser.mini.controllers.ShortcutController;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.DownloadFile;
import ciwi.browser.mini.models.DownloadMessage;
import ciwi.browser.mini.models.History;
import ciwi.browser.mini.models.InputHistory;
import ciwi.browser.mini.models.SearchEngineItem;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.models.Tab;
import ciwi.browser.mini.settings.WebSettings;
import ciwi.browser.mini.utils.AdBlocker;
import ciwi.browser.mini.utils.AdManager;
import ciwi.browser.mini.utils.DensityUtils;
import ciwi.browser.mini.utils.UrlUtils;
import ciwi.browser.mini.utils.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.NestedScrollAgentWebView;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Per-tab browser screen; the hosting activity receives user actions as Bundles tagged with "from"
 * and "action" keys through listener.
 */
public class BrowserFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult by scan() and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 1;
    public static final int REQUEST_CODE_PHOTO = 2;

    /**
     * Argument keys read in onCreate: param1 carries the start URL, param2 a title, plus a
     * separate "tabId" key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and cleared in onDetach, so click handlers that call it assume the fragment
     * is attached.
     */
    public OnFragmentInteractionListener listener;

    /**
     * The attached activity, also cast to MainActivity in several places; null after onDetach,
     * which is why some methods check it first.
     */
    public Context context;

    public ImageView backButton;
    public ImageView forwardButton;
    /**
     * Drawable ids chosen by openNightMode or closeNightMode and applied by updateNavIcons
     * according to the navigation state.
     */
    public int backIconEnabled;
    public int backIconDisabled;
    public int forwardIconEnabled;
    public int forwardIconDisabled;

    public ImageView searchIcon;
    public ImageView browserSearchIcon;
    /**
     * Each popup is kept so a second tap while it is still showing does not open a duplicate.
     */
    public PopupWindow searchEnginePopup;
    public PopupWindow shortcutPopup;
    public PopupWindow longClickPopup;

    /**
     * Created in onViewCreated; the page clients use them, so a page must not finish loading
     * before the view is created.
     */
    public HistoryController historyController;
    public InputHistoryController inputHistoryController;

    public RelativeLayout homeLayout;
    public LinearLayout homeTopBar;
    public LinearLayout browserTopBar;
    public GridView sitesGrid;
    public RelativeLayout qrcodeScanButton;

    public ShortcutAdapter shortcutAdapter;
    public List<Shortcut> shortcuts;

    public CoordinatorLayout webLayout;
    public AppBarLayout appBar;
    public TextView titleText;
    public ImageView refreshButton;
    public TextView inputHintText;
    public TextView tabNumText;
    public ImageView homeButton, tabsIcon, listButton;
    public FrameLayout tabsButton;
    public RelativeLayout listMenuButton;
    public RelativeLayout backButtonLayout;
    public RelativeLayout forwardButtonLayout;
    public RelativeLayout homeButtonLayout;

    public SharedPreferences prefs;
    /**
     * Cleared when the main frame fails to load; no other place in this class sets it.
     */
    public boolean pendingLoad;
    /**
     * Copy of the most recent ACTION_DOWN on the web view, used to position the image long-press
     * popup at the finger's screen coordinates.
     */
    public MotionEvent lastTouchEvent;

    /**
     * URL of the page being shown, or empty on the home screen; written by goUrl, setUrl,
     * navigation callbacks and onPageFinished.
     */
    public String currentUrl;
    /**
     * Set together with currentUrl whenever an http or https navigation is intercepted.
     */
    public String originalUrl;
    public String pageTitle;

    public FirebaseAnalytics analytics;
    /**
     * Set by main-frame errors and reset at the end of onPageFinished, so a failed page is kept
     * out of the history table.
     */
    public boolean pageError = false;
    public Bitmap thumbnail;
    public String nightModeScript;
    /**
     * Base64 of the raw night stylesheet, embedded in nightModeScript and decoded in the page with
     * atob.
     */
    public String nightCssBase64;
    public History currentHistory;
    /**
     * Database id of the Tab row this fragment mirrors; 0 or less means no row is updated.
     */
    public long tabId;
    /**
     * True while switchFullMode(true) has hidden the bars; showBrowser reads it to keep the app
     * bar hidden.
     */
    public boolean fullMode = false;
    /**
     * Set when a video download lookup starts so further download-button taps are ignored; it is
     * cleared outside this class.
     */
    public boolean downloadParsing;
    /**
     * Set when the first shortcut is opened or the target host matches a fixed host string; like
     * fullMode it hides the app bar in showBrowser.
     */
    public boolean gameMode = false;
    /**
     * Set by goUrl's second argument and consumed by the next non-empty page title, which then
     * records an InputHistory entry.
     */
    public boolean pendingInputHistory = false;

    /**
     * Null until goUrl first needs it and again after onDetach; almost every web action checks it
     * before use.
     */
    public AgentWeb agentWeb;

    public LinearLayout bottomBar;
    public LinearLayout findOnPageLayout;
    public EditText findInput;
    public ImageView closeFindButton;

    public RelativeLayout findPrevButton;
    public RelativeLayout findNextButton;

    public ImageView floatFullButton;
    public DownloadConfirmDialog downloadDialog;

    public BrowserFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the UI controller passed to AgentWeb; on a main-frame error it keeps the default
     * error handling and also marks the page as failed, so onPageFinished skips the history write.
     */
    @Nullable
    public AgentWebUIControllerImplBase getAgentWebUIController() {
        return new AgentWebUIControllerImplBase() {

            @Override
            public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
                super.onMainFrameError(view, errorCode, description, failingUrl);
                Log.i("abc", description);
                pendingLoad = false;
                pageError = true;
            }
        };
    }


    /**
     * AgentWeb consults this before a page gets a permission: returning true blocks the request,
     * so access is granted only when the app already holds every requested permission.
     */
    public PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions,
                                 String action) {
            // permissions.length is read here, so a null array would throw before the check.
            Log.i("Test", "mUrl:" + url + "  permission:" + Arrays.toString(permissions) + " action:" + action + " len=" + permissions.length);
            // intercept为true是。默认拒绝
            return !Utils.checkPermissions(requireContext(), permissions);

        }
    };

    /**
     * Chrome client that re-applies the night stylesheet as loading progresses and records titles
     * into the tab row and the input history.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The injected script returns early if the style element already exists, so calling it
            // on every progress step adds the stylesheet only once per document.
            if (prefs.getBoolean("night_mode", false)) {
                agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleText != null) {
                titleText.setText(title);
            }

            pageTitle = title;
            // Looks up the persistent Tab row and stores the new title with the web view's current
            // URL, keeping the tab list in step with navigation.
            if (tabId > 0) {
                Tab tab = LitePal.find(Tab.class, tabId);
                if (tab != null) {
                    tab.setTitle(title);
                    tab.setUrl(view.getUrl());
                    tab.save();
                }
            }

            // Titles that are empty or equal to the new-tab string are ignored, so placeholder
            // pages never reach the input history.
            if (!TextUtils.isEmpty(title) && !title.equals(getString(R.string.new_tab))) {
                boolean isIncognito = prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false);
                if (!isIncognito) {
                    try {
                        // If currentUrl is null or has no known protocol the constructor throws
                        // MalformedURLException, a subclass of IOException, and the catch below
                        // drops the pending input-history flag.
                        URL parsedUrl = new URL(currentUrl);
                        String host = parsedUrl.getHost();
                        String urlString = currentUrl;
                        // Search-engine hosts keep the full URL so each query is a separate entry;
                        // any other site is reduced to its origin, one entry per site.
                        if (host.indexOf("google.com") > -1 || host.indexOf("bing.com") > -1 || host.indexOf("baidu.com") > -1 || host.indexOf("yahoo.com") > -1 || host.indexOf("yandex.ru") > -1 || host.indexOf("duckduckgo") > -1) {
                            urlString = currentUrl;
                        } else {
                            urlString = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
                            if (parsedUrl.getPort() != -1)
                                urlString += ":" + parsedUrl.getPort();
                        }

                        // Only loads started with isInputHistory true get recorded, and the flag
                        // is cleared afterwards so later title changes on the same page do not add
                        // more entries.
                        if (pendingInputHistory) {
                            InputHistory inputHistory = inputHistoryController.queryByUrl(urlString);
                            if (inputHistory == null) {
                                inputHistory = new InputHistory();
                                inputHistory.setTitle(title);
                                inputHistory.setUrl(urlString);
                                inputHistoryController.add(inputHistory);
                            } else {
                                inputHistory.setTitle(title);
                                inputHistoryController.update(inputHistory);
                            }
                            pendingInputHistory = false;
                        }
                    } catch (IOException e) {
                        // On a bad URL the flag is still cleared, so the entry is not recorded
                        // against a later page.
                        pendingInputHistory = false;
                    }
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // Only logs a missing favicon; the icon itself is handled by the superclass.
            if (icon == null)
                Log.i("icon", "is null");
            super.onReceivedIcon(view, icon);
        }


    };

    /**
     * View client shared by the one web view: it records history when a page finishes, routes
     * non-web schemes to other apps, and answers blocked ad requests with an empty resource.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        // Remembers the AdBlocker verdict per full URL so each URL is checked only once; a
        // concurrent map because the intercept methods are called on a WebView background thread,
        // not the main thread.
        public Map<String, Boolean> adBlockCache = new ConcurrentHashMap<>();

        @Override
        public void onPageFinished(WebView view, String url) {
            // The stylesheet is injected again after load because the page's head may have been
            // replaced since onPageStarted.
            if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
            }
            //开启视频下载

            if (!url.contains("youtube.com")) {
                // For every page except one video host, defines functions in the page that add a
                // download button over each video element when the domain matches a fixed list;
                // the button calls window.__viddl.dl with the video source, which reaches
                // AndroidInterface.dl. Injection is retried on load, ready-state complete and
                // scroll, and skipped for videos that already have a button.
                agentWeb.getWebCreator().getWebView().evaluateJavascript(
                        "function __in_white(domain){let sites=['facebook.com','instagram.com','dailymotion.com','xvideos.com','91porn.com'];for(let i=0;i<sites.length;i++){if(domain.indexOf(sites[i])>-1){return true;}}\n" +
                                "return false;};function __inject_dl(){let domain=document.domain;if(__in_white(domain)){let vids=document.querySelectorAll(\"video\");vids.forEach(vid=>{let _dl=vid.parentNode.querySelector('.js_dldiv');if(!_dl){let dl=document.createElement('div');dl.className='js_dldiv';let id=Math.floor(Math.random()*1000)+'_'+new Date().getTime();dl.id=id;dl.innerHTML='<svg t=\"1588843792595\" class=\"icon\" viewBox=\"0 0 1024 1024\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" p-id=\"2148\" width=\"25\" height=\"25\"><path d=\"M920.7 639.4c-22.1 0-40 17.9-40 40v167H143.3v-167c0-22.1-17.9-40-40-40s-40 17.9-40 40v197c0 27.6 22.4 50 50 50h797.3c27.6 0 50-22.4 50-50v-197c0.1-22.1-17.8-40-39.9-40z\" p-id=\"2149\" fill=\"#e6e6e6\"></path><path d=\"M482.9 733.8l0.2 0.2 0.8 0.8 0.6 0.6c0.3 0.2 0.5 0.5 0.8 0.7s0.5 0.4 0.8 0.7c0.2 0.2 0.4 0.3 0.6 0.5 0.3 0.2 0.6 0.5 0.9 0.7 0.1 0.1 0.3 0.2 0.4 0.3 1.8 1.4 3.8 2.5 5.8 3.5 0.2 0.1 0.3 0.2 0.5 0.2 0.3 0.1 0.6 0.3 0.9 0.4 0.3 0.1 0.6 0.3 0.9 0.4 0.2 0.1 0.5 0.2 0.7 0.3 0.4 0.2 0.8 0.3 1.2 0.5 0.2 0.1 0.3 0.1 0.5 0.2 0.5 0.2 0.9 0.3 1.4 0.5 0.1 0 0.2 0.1 0.4 0.1 0.5 0.2 1 0.3 1.6 0.4 0.1 0 0.2 0 0.3 0.1 0.5 0.1 1.1 0.3 1.7 0.4h0.3c0.6 0.1 1.1 0.2 1.7 0.3h0.4c0.5 0.1 1 0.1 1.6 0.2 0.2 0 0.5 0 0.7 0.1 0.4 0 0.8 0.1 1.3 0.1h4c10.5 0 21-4.1 28.8-12.2l255.4-265.1c15.3-15.9 14.9-41.2-1.1-56.6-15.9-15.3-41.2-14.9-56.6 1.1L551.7 608.9V137.5c0-22.1-17.9-40-40-40s-40 17.9-40 40v469.4L285.1 413.2c-15.3-15.9-40.6-16.4-56.6-1.1-15.9 15.3-16.4 40.7-1.1 56.6l255.5 265.1z\" p-id=\"2150\" fill=\"#e6e6e6\"></path></svg>';dl.style.cssText='z-index:1000;display:block; position: absolute; left: '+(vid.offsetWidth-40)+'px; top: 57%;transform: translateY(-50%);width: 30px;height:30px';if(domain==\"twitter.com\"||domain==\"www.twitter.com\"||domain==\"www.dailymotion.com\"||domain==\"dailymotion.com\"){vid.parentNode.parentNode.parentNode.parentNode.parentNode.appendChild(dl);}else{vid.parentNode.style.position='relative';vid.parentNode.appendChild(dl);}\n" +
                                "vid.onplay=function(){dl.style.display='block';setTimeout(()=>{dl.style.display='none';},3000);};vid.onpause=function(){dl.style.display='block';setTimeout(()=>{dl.style.display='none';},3000);};dl.onclick=function(){console.log(vid.src);window.__viddl.dl(vid.src);};}});}};window.onload=function(){setTimeout(__inject_dl,6000);};document.onreadystatechange=function(){if(document.readyState===\"complete\"){setTimeout(__inject_dl,2000);}};document.body.onscroll=function(){setTimeout(__inject_dl,1500);};", null
                );
            }

            // currentUrl is updated before the history check so the comparison below uses the
            // finished URL, including redirects.
            currentUrl = url;
            // History is written only for real, successfully loaded pages outside incognito mode.
            if (!url.equals("") && !currentUrl.equals("about:blank")
                    && !pageError
                    && !prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                String msgLog;
                // When the same URL finishes again (a reload or a late title), the existing row
                // gets the newer title instead of a duplicate row being added.
                if (currentHistory != null && currentHistory.getUrl().equals(currentUrl)) {
                    currentHistory.setTitle(pageTitle);
                    historyController.update(currentHistory);
                    msgLog = "update";
                } else {
                    currentHistory = new History();
                    currentHistory.setTitle(pageTitle);
                    currentHistory.setUrl(currentUrl);
                    historyController.add(currentHistory);
                    msgLog = "null new it";
                }
                Log.d("history", msgLog);
            }

            // Clears the error flag for the next load, then refreshes the back and forward icons,
            // since canGoBack may have changed.
            pageError = false;
            updateNavIcons();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Injected at start to reduce flashes of the page's normal colours; onPageFinished
            // repeats it.
            if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
            }
            updateNavIcons();
        }

        // Newer WebView overload: web URLs continue in the view, any other scheme is handed to
        // Android as an intent.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url =    request.getUrl().toString();

                Log.d("br2", request.getUrl().toString());
                // Only http and https update currentUrl, originalUrl and the stored tab URL; other
                // schemes never change what the tab shows.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    currentUrl = url;
                    originalUrl = url;
                    // Saves the tab row now so a tab switch during loading still shows the new
                    // URL.
                    if (tabId > 0) {
                        Tab tab = LitePal.find(Tab.class, tabId);
                        if (tab != null) {
                            tab.setUrl(url);
                            tab.save();
                        }
                    }
                    // Delegates to the AgentWeb client, which decides whether the load stays in
                    // this view.
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    Intent intent;
                    try {
                        // Parses intent: and other custom URIs; a malformed one returns false so
                        // the WebView tries to load it itself.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        return false;
                    }
                    // Limits the launch to browsable activities and drops any explicit component
                    // or selector taken from the page's URI, so the page cannot name a specific
                    // activity to start.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //ignore
                    }
                    // Returns true even when no app handles the intent, so the view never tries to
                    // render the custom scheme.
                    return true;
                }

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // Only main-frame failures count; failures of sub-resources such as images leave pageError
        // unchanged and the page can still enter history.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // isForMainFrame separates the document itself from resources it pulls in.
            if (request.isForMainFrame()) {
                pendingLoad = false;
                pageError = true;
            }
            Log.d("browser", "onReceivedError");
        }

        // Legacy overload used on older WebView versions: records the target and lets the view
        // load it with no scheme handling.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            return false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        // Newer intercept overload; ad blocking is on unless the preference is explicitly false.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // The default true means a fresh install blocks ads before the user ever opens
            // settings.
            if (prefs.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                String urlToCheck = request.getUrl().toString();
                boolean isAd;
                // The check and the put are separate calls, so two threads may both run
                // AdBlocker.isAd for the same URL; both store the same verdict, so the cache stays
                // consistent.
                if (!adBlockCache.containsKey(urlToCheck)) {
                    isAd = AdBlocker.isAd(urlToCheck);
                    adBlockCache.put(urlToCheck, isAd);
                } else {
                    isAd = adBlockCache.get(urlToCheck);
                }
                // Blocked URLs get the empty resource from AdBlocker; everything else falls
                // through to normal loading.
                return isAd ? AdBlocker.createEmptyResource() :
                        super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }


        // Older string-based overload with the same caching and blocking rule, keyed by the raw
        // URL.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (prefs.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                boolean isAd;
                if (!adBlockCache.containsKey(url)) {
                    isAd = AdBlocker.isAd(url);
                    adBlockCache.put(url, isAd);
                } else {
                    isAd = adBlockCache.get(url);
                }
                return isAd ? AdBlocker.createEmptyResource() :
                        super.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * Maps the navigation states to icons: any state above 0 shows the enabled arrow. Example: on
     * the home screen back is state 0, so it is disabled, while forward is state 2 when a page URL
     * is remembered, so it is enabled.
     */
    public final void updateNavIcons() {
        if (getBackNavState() > 0) {
            backButton.setImageResource(backIconEnabled);
        } else {
            backButton.setImageResource(backIconDisabled);
        }

        if (getForwardNavState() > 0) {
            forwardButton.setImageResource(forwardIconEnabled);
        } else {
            forwardButton.setImageResource(forwardIconDisabled);
        }
    }

    /**
     * Registered with the activity's dispatcher while this fragment is visible and removed when it
     * is hidden or destroyed.
     */
    public OnBackPressedCallback backPressCallback;
    /**
     * Time of the last back press that showed the exit prompt; a second press within 2000 ms
     * finishes the activity.
     */
    public long lastBackPressTime = 0;

    /**
     * Creates a tab fragment; param1 is loaded in onViewCreated when not empty, and tabId links
     * the fragment to its stored Tab row.
     */
    public static BrowserFragment newInstance(String param1, String param2, long tabId) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putLong("tabId", tabId);
        fragment.setArguments(args);
        Log.d("tab", "newinstance tabid=" + tabId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    /**
     * Reads arguments before the view exists; context was already set in onAttach, which runs
     * before onCreate, so the prefs lookup has a context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentUrl = getArguments().getString(ARG_PARAM1);
            pageTitle = getArguments().getString(ARG_PARAM2);
            tabId = getArguments().getLong("tabId");
        }
        Log.d("tab", "tabId=" + tabId);
        // Overrides any title passed in param2, so every fragment starts with the new-tab title
        // until a page reports one.
        pageTitle = getResources().getString(R.string.new_tab);
        // All preference keys used in this class are read from this one private preferences file.
        prefs = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(requireContext());
        // Back press order: leave find-on-page, step back in web history or go home; when nothing
        // is left, a first press shows the exit prompt and a second within 2000 ms finishes the
        // activity.
        backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int backState = getBackNavState();
                Log.d("BR", "handle back can goback = " + backState + "|" + homeLayout.getVisibility() + "|" + webLayout.getVisibility());
                // States 1, 2 and 3 are all handled by goBack; only state 0, the home screen,
                // reaches the exit logic.
                if (backState > 0) {
                    goBack();
                } else {
                    long curTime = System.currentTimeMillis();
                    // Example: a press at 10000 ms after one at 9000 ms differs by 1000, so the
                    // activity finishes; at 12500 ms the gap is 3500 and the prompt is shown
                    // again.
                    if (curTime - lastBackPressTime > 2000) {
                        Toast.makeText(requireContext(), getString(R.string.press_back_exit), Toast.LENGTH_LONG).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        requireActivity().finish();
                    }
                }
            }
        };

    }

    /**
     * Tabs are switched by hiding and showing fragments, so this replaces onPause and onResume for
     * tab changes: it pauses the web view and frees the back callback for the visible tab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Removing the callback keeps hidden tabs from handling back presses meant for the visible
        // tab.
        if (hidden) {
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().onPause();
            }
            // Removing a callback that is not registered has no effect, so repeated hides are
            // harmless.
            backPressCallback.remove();

            Log.d("browserdebug", "onHiddenChanged hidden url" + currentUrl);
        } else {
            updateTabNum();
            updateSearchEngineIcon();
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().onResume();
            }
            // Adding it again places this tab's callback last, so it is the one the dispatcher
            // calls first.
            requireActivity().getOnBackPressedDispatcher().addCallback(backPressCallback);
        }
    }


    /**
     * Binds all views and listeners, builds the night-mode script, and loads the start URL if one
     * was passed; the order matters because goUrl and the nav icons need the views found here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.img_bt_back);
        forwardButton = view.findViewById(R.id.img_bt_forward);
        historyController = new HistoryController();
        inputHistoryController = new InputHistoryController();
        // Constructed for its side effects only; the instance is not kept.
        new ShortcutController(context);

        homeTopBar = view.findViewById(R.id.home_top_bar_layout);
        browserTopBar = view.findViewById(R.id.browser_top_bar_layout);

        sitesGrid = view.findViewById(R.id.sites_grid);
        qrcodeScanButton = view.findViewById(R.id.qrcode_scan);

        searchIcon = view.findViewById(R.id.search_icon);
        browserSearchIcon = view.findViewById(R.id.search_icon2);

        floatFullButton = view.findViewById(R.id.float_full);

        findOnPageLayout = view.findViewById(R.id.find_on_page_layout);
        findInput = view.findViewById(R.id.edt_find);
        closeFindButton = view.findViewById(R.id.close_find_on_page);
        findNextButton = view.findViewById(R.id.rl_find_on_page_next);
        findPrevButton = view.findViewById(R.id.rl_find_on_page_prev);

        floatFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFullMode(false);
            }
        });

        qrcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });


        // The list is owned by MainActivity and shared; this fragment only shows it and notifies
        // the adapter after changes.
        shortcuts = ((MainActivity) context).getShortcuts();
        shortcutAdapter = new ShortcutAdapter(context, shortcuts);
        sitesGrid.setAdapter(shortcutAdapter);
        // Taps are ignored while the delete badges are showing; the add-button item opens the
        // shortcut editor, others open their URL.
        sitesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //如果当前不是删除状态，处理响应
                if (view.findViewById(R.id.delete_site).getVisibility() == View.GONE) {
                    // The add-button entry has no URL, so it opens ShortcutFragment instead of
                    // loading a page.
                    if (shortcuts.get(i).getAddBtn()) {
                        ShortcutFragment sdf = new ShortcutFragment();
                        sdf.show(getFragmentManager(), "lose");
                    } else {
                        if (!shortcuts.get(i).getUrl().equals("")) {
                            // Position 0 is treated as the game shortcut: game mode hides the app
                            // bar in showBrowser.
                            if (i == 0) {
                                gameMode = true;
                                MobclickAgent.onEvent(requireContext(), "puzzle_click");
                            }
                            Bundle b = new Bundle();
                            b.putString("site_name", shortcuts.get(i).getTitle());
                            b.putString("site_url", shortcuts.get(i).getUrl());
                            analytics.logEvent("shortcut_click", b);
                            goUrl(shortcuts.get(i).getUrl(), false);
                        }
                    }
                }

            }
        });

        // Deletion goes through MainActivity, which owns the list; the adapter is refreshed so the
        // grid drops the item.
        shortcutAdapter.setOnItemDeleteClickListener(new ShortcutAdapter.onItemDeleteListener() {

            @Override

            public void onDeleteClick(int i) {
                Shortcut shortcut = shortcuts.get(i);
                if (shortcut != null) {
                    ((MainActivity) context).deleteShortcut(shortcut);
                    shortcutAdapter.notifyDataSetChanged();
                }
            }
        });
        // Long press opens an edit/delete popup below the pressed cell, except for the first and
        // last items, which are never edited.
        sitesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View targetView, final int i, long l) {
                int right = targetView.getRight();
                int bottom = targetView.getBottom();
                int top = targetView.getTop();
                int left = targetView.getLeft();
                // the first and the last item get no edit popup
                if (i < shortcuts.size() - 1 && i > 0) {
                    // Popup x is the cell's left edge plus 5 dp; y is its bottom plus its height
                    // plus 15 dp, measured inside the grid.
                    int popupX = left + DensityUtils.dip2px(context, 5);
                    int popupY = bottom + targetView.getMeasuredHeight() + DensityUtils.dip2px(context, 15);

                    // Showing only when no popup is visible prevents stacked popups from quick
                    // repeated long presses.
                    if (shortcutPopup == null || !shortcutPopup.isShowing()) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.shortcut_popup_window, null, false);
                        // A freshly inflated, unattached layout is used as the anchor;
                        // showAtLocation only needs it for its window token.
                        View view = LayoutInflater.from(context).inflate(R.layout.fragment_browser, null);
                        shortcutPopup = new PopupWindow(popupView, DensityUtils.dip2px(context, 110), DensityUtils.dip2px(context, 70));
                        shortcutPopup.setBackgroundDrawable(new BitmapDrawable());
                        shortcutPopup.setOutsideTouchable(true);
                        shortcutPopup.setFocusable(true);
                        //开始弹出浮窗
                        shortcutPopup.showAtLocation(view, Gravity.START | Gravity.TOP,
                                popupX, popupY);
                        LinearLayout editLayout = popupView.findViewById(R.id.edit_shortcut);
                        LinearLayout deleteLayout = popupView.findViewById(R.id.delete_shortcut);
                        editLayout.setOnClickListener(new ShortcutDetailListener(BrowserFragment.this, i));
                        deleteLayout.setOnClickListener(new ShortcutDeleteListener(BrowserFragment.this, i));
                    }
                }
                // Returning true consumes the long press so the item-click handler does not also
                // fire.
                adapterView.setClickable(false);
                return true;
            }
        });

        // Resets the title again, because onViewCreated can run again on the same instance after
        // its view is destroyed.
        pageTitle = context.getString(R.string.new_tab);
        webLayout = view.findViewById(R.id.web_layout);
        appBar = view.findViewById(R.id.appbar);
        titleText = view.findViewById(R.id.txt_page_title);
        // 单击事件，显示编辑网页
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "browser_fragment");
                bundle.putString("action", "input_url");
                bundle.putString("url", currentUrl);
                // Sends the current URL so the activity's input screen can show it for editing.
                listener.onFragmentInteraction(bundle);
            }
        });

        // Default tab preview until getThumbnail captures a real one.
        thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.home);

        refreshButton = view.findViewById(R.id.browser_refresh);
        refreshButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agentWeb != null) {

                            String url = agentWeb.getWebCreator().getWebView().getUrl();
                            // getUrl() can be null before the first page commits, in which case
                            // contains() throws.
                            if (url.contains("file:///")) {
                                agentWeb.getWebCreator().getWebView().loadUrl(currentUrl);
                            } else {
                                agentWeb.getWebCreator().getWebView().reload();
                            }
                        }
                    }
                });

        homeLayout = view.findViewById(R.id.home_layout);
        // Tapping empty home space toggles the shortcut delete badges on and off.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid click handler reads each badge's visibility, so this toggle also
                // switches taps between opening and deleting.
                shortcutAdapter.setShowDelete(!shortcutAdapter.showDelete);
                shortcutAdapter.notifyDataSetChanged();
            }
        });
        inputHintText = view.findViewById(R.id.input_hint);
        inputHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Debug", "i need send msg to activity");
                Bundle bundle = new Bundle();
                bundle.putString("from", "browser_fragment");
                bundle.putString("action", "input_url");
                listener.onFragmentInteraction(bundle);
            }
        });
        tabNumText = view.findViewById(R.id.txt_bt_tab_num);
        updateTabNum();

        homeButton = view.findViewById(R.id.img_bt_home);
        listButton = view.findViewById(R.id.img_bt_list);
        listMenuButton = view.findViewById(R.id.rl_bt_list);
        listMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens in the ad-closed callback, so it appears only after any
                // interstitial is dismissed or skipped.
                AdManager.getInstance().showInterstitialAd(false, adClosed -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "browser_fragment");
                    bundle.putString("action", "pop_bottom_menu");
                    listener.onFragmentInteraction(bundle);
                });
            }
        });

        tabsIcon = view.findViewById(R.id.img_bt_tabs);
        tabsButton = view.findViewById(R.id.fl_bt_tabs);
        tabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().showInterstitialAd(false, adClosed -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "browser_fragment");
                    bundle.putString("action", "show_tab_manage_fragment");
                    listener.onFragmentInteraction(bundle);
                });
            }
        });

        backButtonLayout = view.findViewById(R.id.rl_bt_back);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        forwardButtonLayout = view.findViewById(R.id.rl_bt_forward);
        forwardButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        homeButtonLayout = view.findViewById(R.id.rl_bt_home);
        homeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        bottomBar = view.findViewById(R.id.bottom_bar);
        // Reads the whole night stylesheet into memory to embed it in a javascript: URL.
        InputStream ins = context.getResources().openRawResource(R.raw.night);
        byte[] buffer = new byte[0];
        try {
            // available() is taken as the full length; this holds for a raw resource read in one
            // call, and on error the buffer stays empty and the script inserts an empty style.
            buffer = new byte[ins.available()];
            ins.read(buffer);
        } catch (IOException e) {
            Log.e("io exception", e.getMessage());
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                Log.e("io exception", e.getMessage());
            }
        }
        // NO_WRAP keeps the Base64 on one line, since a line break would end the JavaScript string
        // literal.
        nightCssBase64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
        // The '__night' id lets the script skip pages that already have the style and lets
        // closeNightMode find and remove it.
        nightModeScript = "javascript:(function() {if(document.getElementById('__night') != null ){return false;} var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.id='__night';style.type = 'text/css';style.innerHTML = window.atob('" + nightCssBase64 + "');parent.appendChild(style)})();";
        // Called before any page loads, so with no web view yet only the icon ids and fallback
        // images are set.
        if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false))
            openNightMode();
        else
            closeNightMode();

        // Loads the URL passed in param1, unless it is empty or about:blank; otherwise the home
        // grid stays visible.
        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals("about:blank")) {
            goUrl(currentUrl, false);
        }


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEnginesPopup(BrowserFragment.this, DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 70));
            }
        });
        browserSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEnginesPopup(BrowserFragment.this, DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 70));
            }
        });


        updateSearchEngineIcon();
        // Closing find-on-page also clears highlights and the query (see switchFindOnPage).
        closeFindButton.setOnClickListener(v -> switchFindOnPage(false));

        findInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Searches after every edit; findAllAsync with an empty string clears the highlights.
            @Override
            public void afterTextChanged(Editable editable) {
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().findAllAsync(findInput.getText().toString());
                }
            }
        });

        // findNext(false) steps to the previous match, true to the next, wrapping through the
        // matches found by findAllAsync.
        findPrevButton.setOnClickListener(v -> {
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().findNext(false);
            }
        });
        findNextButton.setOnClickListener(v -> {
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().findNext(true);
            }
        });
        // Registers the back handler for the first visible tab; onHiddenChanged handles tabs shown
        // later.
        requireActivity().getOnBackPressedDispatcher().addCallback(backPressCallback);

    }

    public void refreshUI() {
        shortcutAdapter.notifyDataSetChanged();
    }

    public void updateSite() {
        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Static helper that opens the engine list at screen x,y and hands the choice to
     * SearchEngineSelectListener with the same list order.
     */
    public static void showSearchEnginesPopup(BrowserFragment currentFragment, int x, int y) {
        // Reuses the visibility check so a second tap does not stack popups.
        if (currentFragment.searchEnginePopup == null || !currentFragment.searchEnginePopup.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) currentFragment.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.search_engines_popup_window, null, false);
            // Unattached anchor layout, as in the shortcut popup; only the window token is needed.
            View view = LayoutInflater.from(currentFragment.context).inflate(R.layout.fragment_browser, null);
            currentFragment.searchEnginePopup = new PopupWindow(popupView, DensityUtils.dip2px(currentFragment.context, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
            currentFragment.searchEnginePopup.setBackgroundDrawable(new BitmapDrawable());
            currentFragment.searchEnginePopup.setOutsideTouchable(true);
            currentFragment.searchEnginePopup.setFocusable(true);
            //开始弹出浮窗
            currentFragment.searchEnginePopup.showAtLocation(view, Gravity.START | Gravity.TOP,
                    x, y);
            //初始化搜索引擎图标点击
            final ListView engineList = popupView.findViewById(R.id.search_engine_list);
            // The names are the keys SearchEngineSelectListener receives; updateSearchEngineIcon
            // lowercases the stored name to find a drawable, so each name must match a drawable
            // resource.
            ArrayList<SearchEngineItem> engines = new ArrayList<SearchEngineItem>();
            engines.add(new SearchEngineItem("Google", R.drawable.google));
            engines.add(new SearchEngineItem("Bing", R.drawable.bing));
            engines.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            engines.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            engines.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            engines.add(new SearchEngineItem("Yandex", R.drawable.yandex));
            SearchEnginesAdapter adapter = new SearchEnginesAdapter(currentFragment.context, engines);
            engineList.setAdapter(adapter);
            // The list and the adapter share the same engines list, so click positions line up.
            engineList.setOnItemClickListener(new SearchEngineSelectListener(currentFragment, engines));
        }

    }


    /**
     * Picks the tabs icon that marks incognito mode; closeNightMode applies the same rule.
     */
    public void updateTabBg() {
        if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            tabsIcon.setImageResource(R.drawable.ic_incognito_tabs);
        } else {
            tabsIcon.setImageResource(R.drawable.ic_tabs);
        }
    }

    /**
     * The badge shows how many browser fragments MainActivity holds, not the Tab rows in the
     * database.
     */
    public void updateTabNum() {
        if (context != null) {
            tabNumText.setText(((MainActivity) context).getBrowserFragmentList().size() + "");
        }
    }

    /**
     * Injects the stylesheet into the current page and switches the arrow ids to the night set;
     * later pages get the style from the client callbacks.
     */
    public void openNightMode() {
        if (agentWeb != null && agentWeb.getWebCreator().getWebView() != null) {
            agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
        }

        backIconDisabled = R.drawable.ic_back_disabled_night;
        backIconEnabled = R.drawable.ic_back_night;
        // The disabled forward arrow uses the same drawable in both modes.
        forwardIconDisabled = R.drawable.ic_forward_disabled;
        forwardIconEnabled = R.drawable.ic_forward_night;

        // Without a web view, getBackNavState and getForwardNavState would still work, but both
        // arrows are set to disabled directly.
        if (agentWeb != null) {
            updateNavIcons();
        } else {
            backButton.setImageResource(R.drawable.ic_back_disabled_night);
            forwardButton.setImageResource(forwardIconDisabled);
        }
    }

    /**
     * Removes the injected style element from the current page and restores day icons, text colour
     * and status bar.
     */
    public void closeNightMode() {
        if (agentWeb != null && agentWeb.getWebCreator().getWebView() != null) {
            // Removes the style from the page in place, with no reload; the optional-chaining-like
            // check skips pages without it.
            agentWeb.getWebCreator().getWebView().evaluateJavascript(
                    "var __night = document.getElementById('__night'); __night && __night.remove();", null
            );
        }

        backIconDisabled = R.drawable.ic_back_disabled;
        backIconEnabled = R.drawable.ic_back;
        forwardIconDisabled = R.drawable.ic_forward_disabled;
        forwardIconEnabled = R.drawable.ic_forward;

        // Incognito mode keeps its own tabs icon whether or not night mode is on.
        if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            tabsIcon.setImageResource(R.drawable.ic_incognito_tabs);
        } else {
            tabsIcon.setImageResource(R.drawable.ic_tabs);
        }

        homeButton.setImageResource(R.drawable.ic_home);
        listButton.setImageResource(R.drawable.ic_list);
        // getColor(int) is deprecated on newer SDK levels but still returns the resolved colour.
        tabNumText.setTextColor(getResources().getColor(R.color.black));
        if (context != null) {
            ((MainActivity) context).setStatusBarColor(false);
        }

        if (agentWeb != null) {
            updateNavIcons();
        } else {
            backButton.setImageResource(backIconDisabled);
            forwardButton.setImageResource(forwardIconDisabled);
        }

    }


    /**
     * Handles the QR scanner's result: URLs are opened directly, any other text becomes a
     * product-search query.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // scanResultCode is RESULT_OK, so cancelled scans and missing data are ignored.
        if (resultCode == scanResultCode && data != null) {
            if (requestCode == REQUEST_CODE_SCAN) {
                String result = data.getStringExtra("SCAN_RESULT");
                // Example: scanning "1234" is not a URL, so it becomes the search URL with "1234"
                // encoded as q.
                if (!UrlUtils.isUrl(result)) {
                    result = "https://www.google.com/m/products?q=" + Uri.encode(result);
                }
                goUrl(UrlUtils.checkUrl(result), false);
            }
        }
    }


    /**
     * Opens ScanActivity only after the camera permission is granted; a denial does nothing.
     */
    public void scan() {
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(context, ScanActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object data) {

                    }
                })
                .start();

    }


    /**
     * Result code accepted by onActivityResult.
     */
    public int scanResultCode = Activity.RESULT_OK;

    public class AndroidInterface {

        /**
         * Calls from JavaScript arrive on a WebView background thread; this main-looper handler
         * moves UI work and fragment calls onto the main thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void playVid(String vid_id) {
            Log.d("video url play id", vid_id);
        }

        /**
         * Called by the injected download button with the video's source URL, which is empty when
         * the page gave no source.
         */
        @JavascriptInterface
        public void dl(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //如果视频地址解析没有成功，这里会返回一个空的url
                    Log.d("video", "dl = " + url);
                    // An empty source shows a failure toast instead of starting a request.
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(requireContext(), "Parse download url failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Ignores taps while an earlier lookup is still running.
                    if (downloadParsing) {
                        return;
                    }
                    // Strips the "blob:" prefix so a blob URL becomes the address after it, which
                    // OkHttp can request.
                    downloadVideoFromUrl(BrowserFragment.this, url.replace("blob:", ""));
                    Toast.makeText(requireContext(), getString(R.string.start_parse_dl), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts an asynchronous GET following redirects; HeadResponseCallback handles the response,
     * and it is also the path for downloads without a Content-Disposition.
     */
    public static void downloadVideoFromUrl(BrowserFragment f, String url) {
        f.downloadParsing = true;
        // A new client per call; redirects are followed so the callback sees the final response.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).build();
        Request request = new Request.Builder()
                .url(url)
                .get().build();
        Call call = client.newCall(request);
        // enqueue runs on OkHttp's worker threads, so the callback must post back to the main
        // thread before touching views.
        call.enqueue(new HeadResponseCallback(f, url));
    }

    /**
     * Destroys the web view together with the view hierarchy; agentWeb itself stays set until
     * onDetach.
     */
    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
        Log.d("browser debug", "on destroy");
    }

    @Override
    public void onDestroy() {
        Log.d("ABCD", "onDestroy");
        super.onDestroy();
        // Makes sure the back callback does not outlive the fragment and keep a reference to it.
        backPressCallback.remove();
    }

    /**
     * force true hides the bottom and app bars and shows the floating exit button; false restores
     * them and gives both layouts room for the bottom bar.
     */
    public void switchFullMode(boolean force) {
        fullMode = force;
        CoordinatorLayout.LayoutParams layoutParams;
        if (force) {
            floatFullButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            layoutParams = (CoordinatorLayout.LayoutParams) webLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            webLayout.setLayoutParams(layoutParams);
            // Only when the app bar sits fully expanded at y 0 is the web layout shifted up by its
            // height, covering the space the bar leaves.
            if (appBar.getY() == 0) {
                webLayout.setTranslationY(-appBar.getHeight());
            }
            appBar.setVisibility(View.GONE);
            layoutParams = (CoordinatorLayout.LayoutParams) homeLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
        } else {
            floatFullButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            // The app bar comes back only while a page is shown; the home screen never shows it.
            if (homeLayout.getVisibility() == View.GONE) {
                appBar.setVisibility(View.VISIBLE);
            }
            layoutParams = (CoordinatorLayout.LayoutParams) webLayout.getLayoutParams();
            // Uses the bar's measured height, which is 0 if it has not been laid out yet.
            layoutParams.bottomMargin = bottomBar.getHeight();
            webLayout.setLayoutParams(layoutParams);
            webLayout.setTranslationY(0);
            layoutParams = (CoordinatorLayout.LayoutParams) homeLayout.getLayoutParams();
            layoutParams.bottomMargin = bottomBar.getHeight();
        }
        // Both branches leave layoutParams pointing at homeLayout's params, so this applies the
        // new home margin.
        homeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Saves the current page as an .mht archive in the public Downloads folder and records it as a
     * finished download.
     */
    public void downloadPage() {
        if (agentWeb == null || getIsHome()) {
            return;
        }
        // Slashes in the title are replaced with underscores so the title stays a single file
        // name; other characters are used as is.
        String file = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + pageTitle.replace('/', '_') + ".mht";

        // The callback gets the saved path, or null on failure; it builds the record from the
        // planned path and only sets sizes if the file exists.
        agentWeb.getWebCreator().getWebView().saveWebArchive(file, false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                DownloadFile df = new DownloadFile();
                df.setUrl(currentUrl);
                df.setMimeType("message/rfc822");
                df.setFileName(new File(file).getName());
                File fileObj = new File(file);
                if (fileObj.exists() && fileObj.isFile()) {
                    df.setSavedSize(fileObj.length());
                    df.setFileSize(fileObj.length());
                }
                // Status 2 is used for the finished archive record, while downloadFile writes -1
                // for a new task.
                df.setStatus(2);
                df.setFileType("mht");
                df.setDownloadDate(new Date());
                // Task id is the current time in whole seconds, which fits in an int; two saves
                // within the same second get the same id.
                df.setTaskId(Integer.valueOf(String.valueOf((new Date().getTime())/1000)));
                df.save();
                Toast.makeText(requireContext(), getString(R.string.dl_page_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the stored text-zoom percent; the preference is a string, so a non-numeric value
     * throws NumberFormatException. Requires agentWeb to be non-null.
     */
    public void updateWebSettings() {
        agentWeb.getAgentWebSettings().getWebSettings().setTextZoom(Integer.valueOf(prefs.getString(context.getString(R.string.pref_key_text_zoom_size), "100")));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    public long getTabId() {
        return tabId;
    }

    public boolean getIsGame() {
        return gameMode;
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    /**
     * Forward state: 1 when the web view can go forward, 2 when the home screen is showing but a
     * page URL is remembered (forward returns to it), else 0.
     */
    public final int getForwardNavState() {
        boolean webLayVisible = (webLayout.getVisibility() == View.VISIBLE);
        if (webLayVisible) {
            if (agentWeb != null && (agentWeb.getWebCreator().getWebView().canGoForward())) {
                return 1;
            }
        } else {
            boolean homeLayVisible = (homeLayout.getVisibility() == View.VISIBLE);

            if (homeLayVisible) {
                // Example: going home from a page keeps currentUrl only if goHome was not used;
                // goHome empties it, so forward becomes 0.
                if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals("about:blank")) {
                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * Back state codes are listed below; find-on-page takes priority over web history.
     */
    public final int getBackNavState() {
        boolean webLayVisible = (webLayout.getVisibility() == View.VISIBLE);
        int backNavState = 0; // 0 = can't back, 1 = can go back a webpage，2 = can't go back a webpage, can back to home; 3 = can't back webpage, can close find on page layout
        if (webLayVisible) {
            // Example: with the find bar open on a page that has history, the state is 3, so the
            // first back press only closes the find bar.
            if (findOnPageLayout.getVisibility() == View.VISIBLE) {
                backNavState = 3;
            } else {
                if (agentWeb != null && (agentWeb.getWebCreator().getWebView().canGoBack())) {
                    backNavState = 1;
                } else {
                    backNavState = 2;
                }
            }
        }
        return backNavState;
    }


    /**
     * Pauses the web view with the fragment; onResume resumes it through AgentWeb's lifecycle.
     */
    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onPause();
        }
        super.onPause();
        Log.d("browser debug", "fragment onPause url=" + currentUrl);
    }

    /**
     * Resume is forwarded before super so page timers start again as the fragment becomes active.
     */
    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();

        Log.d("browser debug", "fragment onResume url=" + currentUrl);
    }

    /**
     * Drops the activity, listener and web references so nothing outlives the host; agentWeb is
     * recreated by the next goUrl.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
        agentWeb = null;
    }

    /**
     * Fails fast when the host cannot receive interaction Bundles, instead of a later
     * NullPointerException on a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores context only after the check passes, so context is never a non-listener activity.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
    }

    //隐藏首页，显示网页
    public void showBrowser() {

        // Switches from the home grid to the page area; the app bar is hidden in full or game
        // mode.
        homeLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);
        Log.d("BROW", "is full=" + gameMode);
        // In those modes, a web layout still below the top is shifted up by a fixed 165 pixels to
        // fill the hidden bar's space.
        if (fullMode || gameMode) {
            appBar.setVisibility(View.GONE);
            // getY() includes any current translation, so a layout already shifted up is not moved
            // again.
            if (webLayout.getY() > 0) {
                webLayout.setTranslationY(-165);
            }
        } else {
            appBar.setVisibility(View.VISIBLE);
            webLayout.setTranslationY(0);
        }

    }

    /**
     * goUrl("") runs first and calls showBrowser, then this method hides the browser again; the
     * web view is asked to load an empty URL.
     */
    public void showHome() {
        // Clears game mode and input-history flags through goUrl's own logic before the layouts
        // are swapped.
        goUrl("", false);
        homeLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
        appBar.setVisibility(View.GONE);
        // Marks the stored tab as the home screen so the tab list shows it that way.
        if (tabId > 0) {
            Tab tab = LitePal.find(Tab.class, tabId);
            if (tab != null) {
                tab.setTitle(getString(R.string.home));
                tab.setUrl("");
                tab.save();
            }
        }
    }

    /**
     * Unlike showHome alone, this also forgets the URL and title, so forward has nothing to return
     * to.
     */
    public void goHome() {
        showHome();
        // Set after showHome, because goUrl inside it also sets currentUrl to the empty string.
        currentUrl = "";
        pageTitle = getResources().getString(R.string.new_tab);
    }

    /**
     * Starts a FileDownloader task into the public Downloads folder and saves a DownloadFile row
     * for it, then notifies listeners through EventBus.
     */
    public void downloadFile(String filename, String url, String mimeType, long fileSize) {
        if (TextUtils.isEmpty(filename)) {
            filename = fileNameFromUrl(url);
        }
        // Cuts a query string off the name: "a.pdf?x=1" becomes "a.pdf". A "?" at index 0 is kept,
        // since pos must be above 0.
        int pos = filename.indexOf("?");
        if (pos > 0) {
            filename = filename.substring(0, pos);
        }
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        // With a MIME type the extension comes from MimeTypeMap and may be null for unknown types;
        // without one it is everything after the first dot, so "movie.tar.gz" gives "tar.gz" and a
        // name with no dot gives the whole name.
        String fileExtension = mimeType != null && !mimeType.equals("") ? mtm.getExtensionFromMimeType(mimeType) : filename.substring(filename.indexOf(".") + 1);

        // Returns before starting a task if the fragment is detached, since the listener comes
        // from MainActivity.
        if (context == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) context;
        // The task id returned here links the database row to the running task and its progress
        // callbacks.
        int taskId = FileDownloader.getImpl().create(url)
                .setPath(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + filename)
                .addHeader("Connection", "close")
                .setListener(mainActivity.getDownloadListener())
                .start();

        DownloadFile df = new DownloadFile();
        df.setUrl(url);
        df.setMimeType(mimeType);
        df.setFileName(filename);
        // Unknown sizes (0 or the WebView's -1) are not stored; the field keeps its default.
        if (fileSize > 0) {
            df.setFileSize(fileSize);
        }
        df.setSavedSize(0);
        // Status -1 is used for a newly created task.
        df.setStatus(-1);
        df.setFileType(fileExtension);
        df.setDownloadDate(new Date());
        df.setTaskId(taskId);
        df.save();
        // Posts only when someone is subscribed, for example an open downloads screen, so no event
        // goes unhandled.
        if (EventBus.getDefault().hasSubscriberForEvent(DownloadMessage.class)) {
            EventBus.getDefault().post(new DownloadMessage(df));
        }
    }

    public final String fileNameFromUrl(String url) {
        int pos = url.indexOf("?");
        if (pos > 0) {
            url = url.substring(0, pos);
        }
        // With no slash, lastIndexOf returns -1 and the whole string is kept.
        url = url.substring(url.lastIndexOf("/") + 1);
        // This decode overload uses the platform default charset and throws on malformed percent
        // escapes.
        return URLDecoder.decode(url);
    }

    /**
     * Builds the tab-switcher preview from the home grid or the web view, and returns the previous
     * thumbnail if neither is showing.
     */
    public Bitmap getThumbnail() {
        if (homeLayout.getVisibility() == View.VISIBLE) {
            homeLayout.setDrawingCacheEnabled(true);
            homeLayout.buildDrawingCache();

            Bitmap bm = homeLayout.getDrawingCache();
            if (bm != null) {
                // Keeps at most a 2:3 width-to-height crop from the top. Example: a 1080x2400
                // capture is cut to 1080x1620 and then halved to 540x810; a 1080x1200 capture
                // stays 1200 high and becomes 540x600.
                int h = (int) (bm.getWidth() * 1.5);
                if (h > bm.getHeight()) h = bm.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(
                        bm,
                        0,
                        0,
                        bm.getWidth(),
                        h
                );
                Matrix matrix = new Matrix();
                // Halving both sides quarters the memory of each stored preview.
                matrix.postScale(0.5f, 0.5f);
                thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
            } else {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_bg);
            }

            homeLayout.setDrawingCacheEnabled(false);
        } else if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals("about:blank")) {
            // Reached only when a page URL is set, which assumes agentWeb already exists.
            agentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(true);
            agentWeb.getWebCreator().getWebView().buildDrawingCache();

            Bitmap bm = agentWeb.getWebCreator().getWebView().getDrawingCache();
            if (bm != null) {
                int h = (int) (bm.getWidth() * 1.5);
                if (h > bm.getHeight()) h = bm.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(
                        bm,
                        0,
                        0,
                        bm.getWidth(),
                        h
                );
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f);
                thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
            } else {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_bg);
            }

            agentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(false);

        }
        return thumbnail;
    }

    /**
     * Central load path: sets game mode and the input-history flag, shows the browser, and either
     * loads in the existing web view or builds it on the first call.
     */
    public void goUrl(String url, boolean isInputHistory) {
        // Game mode follows the target host, so a normal URL also turns it off.
        if (!TextUtils.isEmpty(url) && !url.equals("about:blank") && Uri.parse(url).getHost() != null && Uri.parse(url).getHost().contains("tenva.net")) {
            gameMode = true;
        } else {
            gameMode = false;
        }
        // Stays set until onReceivedTitle records the entry or the URL cannot be parsed.
        pendingInputHistory = isInputHistory;
        showBrowser();
        if (!url.contains("file:///")) {
            currentUrl = url;
        }
        // Later loads reuse the single view; everything below runs once per fragment until
        // onDetach clears agentWeb.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(url);
        } else {
            // The nested-scroll view with ScrollingViewBehavior lets the app bar collapse as the
            // page scrolls.
            NestedScrollAgentWebView webView = new NestedScrollAgentWebView(context);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT
            );
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            // Attaches the web view to webLayout with this class's clients, permission
            // interceptor, error page and UI controller, then loads url; STRICT_CHECK is
            // AgentWeb's security type setting.
            agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                    .setAgentWebParent(webLayout, -1, params)
                    .useDefaultIndicator()
                    .setAgentWebWebSettings(new WebSettings(context))
                    .setWebView(webView)
                    .setWebChromeClient(webChromeClient)
                    .setWebViewClient(webViewClient)
                    .setPermissionInterceptor(mPermissionInterceptor)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setMainFrameErrorView(R.layout.web_error_page, -1)
                    .setAgentWebUIController(getAgentWebUIController())
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他页面时，弹窗质询用户前往其他应用
                    .createAgentWeb()
                    .ready()
                    .go(url);
            // Exposes AndroidInterface under the same name the injected download script calls.
            agentWeb.getJsInterfaceHolder().addJavaObject("__viddl", new AndroidInterface());

            // Downloads with no Content-Disposition go to the video lookup; those with one open a
            // confirm dialog with the parsed file name.
            agentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String dlUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Without the header the file name is unknown, so the response is fetched by
                    // downloadVideoFromUrl first.
                    if (TextUtils.isEmpty(contentDisposition)) {
                        downloadVideoFromUrl(BrowserFragment.this, dlUrl);
                    } else {
                        // Example: 'attachment; filename="r.pdf"' splits at ";" and the filename
                        // part gives r.pdf after quotes are removed; a later filename part in the
                        // header overwrites an earlier one.
                        String[] ary = contentDisposition.split(";");
                        String filename = "";
                        for (int i = 0; i < ary.length; i++) {
                            if (ary[i].indexOf("filename=") == -1) {
                                continue;
                            }
                            filename = ary[i].substring(ary[i].indexOf("=") + 1);
                            filename = filename.replace("\"", "");
                        }
                        // A header with no filename part falls back to the URL's last segment.
                        if (TextUtils.isEmpty(filename)) {
                            filename = fileNameFromUrl(dlUrl);
                        }
                        // The dialog is kept in downloadDialog; allowing state loss lets it be
                        // added even after the activity has saved its state.
                        downloadDialog = DownloadConfirmDialog.newInstance(filename, contentLength, dlUrl, mimetype);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(downloadDialog, "dl_confirm").commitAllowingStateLoss();
                    }
                }
            });
            // A long press on an image opens a popup to view or save it at the finger's position;
            // other long presses fall through to the web view's default behaviour.
            agentWeb.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WebView.HitTestResult result = agentWeb.getWebCreator().getWebView().getHitTestResult();
                    int type = result.getType();
                    // Both plain images and images inside links give the image URL through
                    // getExtra().
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        //获取填充数据
                        String data = result.getExtra();

                        // Needs a recorded touch for the position; without one the press is still
                        // consumed but no popup appears.
                        if ((longClickPopup == null || !longClickPopup.isShowing()) && lastTouchEvent != null) {
                            int x = (int) lastTouchEvent.getRawX();
                            int y = (int) lastTouchEvent.getRawY();

                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View long_click_view = inflater.inflate(R.layout.long_click_popup_window, null, false);
                            View view = LayoutInflater.from(context).inflate(R.layout.fragment_browser, null);
                            // The popup is centred 60 dp left of the touch and raised by the
                            // view's measured height, which is 0 before layout, so it is placed at
                            // the finger's y.
                            longClickPopup = new PopupWindow(long_click_view, DensityUtils.dip2px(context, 120), DensityUtils.dip2px(context, 110));
                            longClickPopup.setBackgroundDrawable(new BitmapDrawable());
                            longClickPopup.setOutsideTouchable(true);
                            longClickPopup.setFocusable(true);
                            //开始弹出浮窗
                            longClickPopup.showAtLocation(view, Gravity.START | Gravity.TOP,
                                    (x - DensityUtils.dip2px(context, 60)), y - long_click_view.getMeasuredHeight());
                            TextView viewImg = long_click_view.findViewById(R.id.popup_view_img);
                            TextView saveImg = long_click_view.findViewById(R.id.popup_save_img);
                            // Both listeners receive the image URL taken from the hit test.
                            viewImg.setOnClickListener(new UrlOpenListener(BrowserFragment.this, data));
                            saveImg.setOnClickListener(new DownloadImageListener(BrowserFragment.this, data));

                        }
                        return true;
                    }
                    return false;
                }
            });
            // Only records the position; returning false leaves scrolling and clicks to the web
            // view.
            agentWeb.getWebCreator().getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // obtain() copies the event, because the system reuses the original after
                        // dispatch.
                        lastTouchEvent = MotionEvent.obtain(event);
                    }
                    return false;
                }
            });
        }

        // Runs after both paths so the arrows and title bar show the requested URL at once, before
        // the page reports its own title.
        updateNavIcons();
        titleText.setText(currentUrl);
    }

    /**
     * Sets only the field; nothing is loaded or redrawn.
     */
    public void setUrl(String url) {
        currentUrl = url;
    }

    /**
     * The stored engine name is lowercased to find a drawable of that name; an unmatched name
     * gives id 0.
     */
    public final void updateSearchEngineIcon() {
        String engineName = prefs.getString(getString(R.string.pref_key_search_engine), "google");
        // getIdentifier returns 0 when no drawable has the name, and setImageResource(0) clears
        // the icon.
        int resId = context.getResources().getIdentifier(engineName.toLowerCase(), "drawable", context.getPackageName());
        searchIcon.setImageResource(resId);
        browserSearchIcon.setImageResource(resId);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Performs the action chosen by getBackNavState, skipping blank history entries while going
     * back through the page history.
     */
    public void goBack() {
        int backNavState = getBackNavState();
        // State 1 goes back through history; 2 returns home; 3 closes find-on-page.
        if (backNavState == 1) {
            WebBackForwardList backForwardList = agentWeb.getWebCreator().getWebView().copyBackForwardList();
            // Starts one step back and keeps going while entries are blank. Example: if entry -1
            // is about:blank and entry -2 is a real page, the view jumps two steps.
            int offset = -1;
            while (agentWeb.getWebCreator().getWebView().canGoBackOrForward(offset)) {
                Log.d("BROW", "list index=" + offset);
                // Indexes into a snapshot taken before the loop; canGoBackOrForward on the live
                // view decides where the loop stops.
                WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + offset);
                String url = item.getUrl();
                // If every earlier entry is blank, the loop ends without moving.
                if (!url.equals("about:blank") && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);

                    String host = uri.getHost();
                    if (host != null && host.contains("tenva.net")) {
                        gameMode = true;
                    } else {
                        gameMode = false;
                    }

                    showBrowser();
                    // Game mode and the layout are set before the jump so the bar state fits the
                    // destination page.
                    agentWeb.getWebCreator().getWebView().goBackOrForward(offset);
                    break;
                }
                offset--;
            }

        } else if (backNavState == 2) {
            // No earlier page exists, so the tab returns to its home grid.
            showHome();
        } else if (backNavState == 3) {
            // Closes the find bar only; the page stays where it is.
            switchFindOnPage(false);
        }
        updateNavIcons();
    }

    /**
     * Same skipping rule as goBack but in the forward direction; state 2 shows the remembered page
     * again with no reload.
     */
    public void goForward() {
        int forwardState = getForwardNavState();

        // Offsets grow from +1 past blank entries, as in goBack.
        if (forwardState == 1) {
            WebBackForwardList backForwardList = agentWeb.getWebCreator().getWebView().copyBackForwardList();
            int offset = 1;

            while (agentWeb.getWebCreator().getWebView().canGoBackOrForward(offset)) {
                WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + offset);
                String url = item.getUrl();
                if (!url.equals("about:blank") && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);

                    String host = uri.getHost();
                    if (host != null && host.contains("tenva.net")) {
                        gameMode = true;
                    } else {
                        gameMode = false;
                    }
                    showBrowser();
                    agentWeb.getWebCreator().getWebView().goBackOrForward(offset);
                    break;
                }
                offset++;
            }
        } else if (forwardState == 2) {
            // Returns from home to the page still held in the web view.
            showBrowser();
        }
        updateNavIcons();
    }

    /**
     * The home layout's visibility is the single test for whether the tab is on its home screen.
     */
    public boolean getIsHome() {
        return homeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Never returns null or about:blank, so callers can store or share the result directly.
     */
    public String getUrl() {
        if (currentUrl != null && !currentUrl.equals("about:blank"))
            return currentUrl;
        return "";
    }


    /**
     * Shows or hides the find bar in place of the top bar; it does nothing on the home screen.
     */
    public void switchFindOnPage(boolean show) {
        if (getIsHome())
            return;

        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Changing scroll flags controls whether the app bar can scroll away while the find bar is
        // open.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) browserTopBar.getLayoutParams();

        if (show) {
            findInput.setFocusable(true);
            findInput.setFocusableInTouchMode(true);
            // EXIT_UNTIL_COLLAPSED without SCROLL is not applied by AppBarLayout, so the bar stays
            // in place and the find field stays visible while searching.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            findOnPageLayout.setVisibility(View.VISIBLE);
            browserTopBar.setVisibility(View.GONE);
            findInput.requestFocus();
            inputMethodManager.showSoftInput(findInput, 0);
        } else {
            // Restores the normal collapsing bar: it scrolls away with content, comes back on any
            // upward scroll, and snaps fully open or shut.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            findOnPageLayout.setVisibility(View.GONE);
            browserTopBar.setVisibility(View.VISIBLE);
            // Hides the keyboard using the activity window's token, since focus may have left
            // findInput.
            inputMethodManager.hideSoftInputFromWindow(((MainActivity) context).getWindow().getDecorView().getWindowToken(), 0);
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().clearMatches();
            }
            findInput.setText("");
        }
    }
}
