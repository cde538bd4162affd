/*
 * Runs the browser's single screen. It keeps one fragment per tab in browserFragments and lays
 * overlay fragments (URL input, tab manager, settings, bookmarks, downloads, clear data) over them
 * in one container, switching between them when a fragment sends an action string to
 * onFragmentInteraction. curBrowserIndex picks the tab that getCurrentBrowserFragment returns, and
 * most actions hide that tab, show an overlay, and later show the tab again. Flags such as night,
 * incognito, desktop, tab restore, current tab and launch count live in shared preferences, while
 * tabs, shortcuts, bookmarks and download records are kept in storage. One download listener
 * writes each task's progress into its DownloadFile row and posts it on EventBus. onCreate builds
 * the preferences, controllers, shortcut list and tab list that the other methods read, so it must
 * run first.
 */
package ciwi.browser.mini;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ciwi.browser.mini.controllers.BookmarkController;
import ciwi.browser.mini.controllers.ShortcutController;
import ciwi.browser.mini.fragments.BookmarkHistoryFragment;
import ciwi.browser.mini.fragments.BottomDialogFragment;
import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.fragments.ClearDataFragment;
import ciwi.browser.mini.fragments.DownloadFragment;
import ciwi.browser.mini.fragments.InputUrlFragment;
import ciwi.browser.mini.fragments.SettingsFragment;
import ciwi.browser.mini.fragments.TabManageFragment;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.DownloadFile;
import ciwi.browser.mini.models.DownloadMessage;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.models.Tab;
import ciwi.browser.mini.utils.AdBlocker;
import ciwi.browser.mini.utils.AdManager;
import ciwi.browser.mini.utils.UrlUtils;
import ciwi.browser.mini.utils.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.bratelio.sdk.BrateLio;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import skin.support.SkinCompatManager;

/**
 * Acts as the OnFragmentInteractionListener for its fragments, so a navigation request from any
 * child fragment ends in the action switch of onFragmentInteraction.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnFragmentInteractionListener {
    public ShortcutController shortcutController;
    /**
     * Holds the shortcuts the tabs show on their home page. Index 0 holds the puzzle entry built
     * in onCreate, which is only added to this list and never passed to shortcutController.
     */
    public List<Shortcut> shortcuts;
    /**
     * Holds the off-screen AgentWeb that addShortcut uses only to fetch favicons for new
     * shortcuts.
     */
    public CoordinatorLayout hiddenWebView;
    public BookmarkController bookmarkController;
    /**
     * Holds one fragment per open tab. The "tab_position" sent with change_show_browser_fragment
     * is used directly as an index into this list.
     */
    public List<BrowserFragment> browserFragments;
    public InputUrlFragment inputUrlFragment;
    public TabManageFragment tabManageFragment;
    public SettingsFragment settingsFragment;
    public BookmarkHistoryFragment bookmarkHistoryFragment;
    /**
     * Indexes browserFragments. getCurrentBrowserFragment resets it to 0 when it runs past the
     * end, and only a tab switch saves it under pref_key_current_tab.
     */
    public int curBrowserIndex;
    public ClearDataFragment clearDataFragment;
    public DownloadFragment downloadFragment;
    public SharedPreferences preferences;
    /**
     * This editor is kept for the activity's lifetime and used by onCreate and showRate.
     * onFragmentInteraction opens its own editor on each call.
     */
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Used with request code 1 in checkPermission; onRequestPermissionsResult matches the same
     * code.
     */
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * addShortcut builds this on first use and reuses it for every later favicon load.
     */
    public AgentWeb agentWeb;
    /**
     * getDownloadListener caches this, so every download task that asks for a listener gets the
     * same instance.
     */
    public FileDownloadListener downloadListener;

    /**
     * Receives favicons from the hidden AgentWeb and writes each one into the shortcut that
     * addShortcut added last, which sits second from the end of shortcuts.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon != null) {
                // addShortcut inserts at size-1, which leaves the new item at size-2 of the longer
                // list. For example, with 4 items it goes to index 3 of a 5-item list, and 5-2 is
                // 3.
                Shortcut shortcut = shortcuts.get(shortcuts.size() - 2);
                if (shortcut != null) {
                    shortcut.setIcon(Utils.Bitmap2Bytes(icon));
                    shortcutController.update(shortcut);
                    // The icon has been saved, so the current tab is asked to redraw its sites
                    // with it.
                    getCurrentBrowserFragment().updateSite();
                }
            } else {
                Log.i("icon", "is null");
            }
            super.onReceivedIcon(view, icon);
        }
    };

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BrowserFragment browserFragment = getCurrentBrowserFragment();
        switch (v.getId()) {

        }
    }

    /**
     * Returns the skin-support delegate so that skins loaded through SkinCompatManager reach this
     * activity's inflated views.
     */
    @Override
    @NonNull
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called only for its side effect; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        hiddenWebView = findViewById(R.id.hidden_webview);
        bookmarkController = new BookmarkController();
        shortcutController = new ShortcutController(this);
        preferences = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
        // The editor writes to the same preferences file that was just read into preferences.
        preferencesEditor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
        // Seeds five preset shortcuts only on first launch. The flag written below stops them from
        // being added again on later launches.
        if(!preferences.getBoolean(getString(R.string.pref_key_add_recomm_site), false)) {
            shortcutController.add("Youtube", "https://m.youtube.com", BitmapFactory.decodeResource(getResources(), R.drawable.youtube));
            shortcutController.add("Facebook", "https://www.facebook.com", BitmapFactory.decodeResource(getResources(), R.drawable.fb));
            shortcutController.add("Twitter", "https://mobile.twitter.com", BitmapFactory.decodeResource(getResources(), R.drawable.twitter));
            shortcutController.add("Instagram", "https://www.instagram.com", BitmapFactory.decodeResource(getResources(), R.drawable.intagram));
            shortcutController.add("Reddit", "https://www.reddit.com", BitmapFactory.decodeResource(getResources(), R.drawable.reddit));
            preferencesEditor.putBoolean(getString(R.string.pref_key_add_recomm_site), true);
            preferencesEditor.apply();
        }

        // Picks the night skin or the default theme from the stored flag, then matches the status
        // bar to the same flag.
        if (preferences.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            SkinCompatManager.getInstance().loadSkin("night", null, 1);
        } else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        }
        setStatusBarColor(preferences.getBoolean(getString(R.string.pref_key_night_mode), false));
        // Loads the stored shortcuts first, so the puzzle entry inserted at index 0 afterwards
        // pushes every stored shortcut up by one.
        shortcuts = shortcutController.queryAllWithAdd();
        // Reads "puzzle_version" from remote config and falls back to "1.3" when no value is set;
        // the result is appended to the puzzle URL.
        String version = BrateLio.getConfig(this, "puzzle_version", "1.3");
        Shortcut puzzle = new Shortcut();
        puzzle.setTitle("Puzzle");
        puzzle.setUrl("https://games.example/browser/game.html?appid=puzzle01&ver="+version);
        puzzle.setIcon(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.drawable.puzzle01)));

        // Rebuilt in memory on every launch and never saved, so it always comes first and is not
        // duplicated in storage.
        shortcuts.add(0, puzzle);



        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        inputUrlFragment = new InputUrlFragment();
        settingsFragment = new SettingsFragment();
        // The saved index may not fit the tabs built below. getCurrentBrowserFragment then clamps
        // it: a saved 3 with 2 restored tabs becomes 0.
        curBrowserIndex = preferences.getInt(getString(R.string.pref_key_current_tab), 0);
        browserFragments = new ArrayList<>();
        List<Tab> tabs = LitePal.findAll(Tab.class);
        // Stored Tab rows become fragments only when the restore option is on and at least one row
        // exists. Each is added hidden, and the commit below shows the selected one. Otherwise a
        // single fresh tab is created.
        if(preferences.getBoolean(getString(R.string.pref_key_restore_tabs), false) && tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                Tab tab = tabs.get(i);
                // Passes each stored row's url, title and id to its fragment, in database order.
                BrowserFragment browserFragment = BrowserFragment.newInstance(tab.getUrl(), tab.getTitle(), tab.getId());

                browserFragments.add(browserFragment);
                transaction.add(R.id.main_container, browserFragment).hide(browserFragment);
            }
        } else {
            browserFragments.add(createBrowserFragment());
            // There is only one fragment here, so any saved index of 1 or more is reset to 0 and
            // this returns the new tab.
            transaction.add(R.id.main_container, getCurrentBrowserFragment());
        }

        AdBlocker.init(this);
        // In the restore branch, this show is what makes one of the hidden tabs visible.
        transaction.show(getCurrentBrowserFragment()).commit();
        Log.i("interval",BrateLio.getConfig(this,"ad_interval_time","180"));
        AdManager.getInstance().initInterstitialAds(this, "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3");

        // Runs on every launch and, besides possibly showing the dialog, advances the stored
        // launch counter.
        showRate();


    }

    /**
     * Returns a blank tab fragment. With tab restore on, it first saves a Tab row with the new_tab
     * title and an empty URL so the fragment gets a real row id; otherwise it passes -1.
     */
    public final BrowserFragment createBrowserFragment() {
        long tabId = -1;
        if (preferences.getBoolean(getString(R.string.pref_key_restore_tabs), false)) {
            // 保存数据库
            Tab record = new Tab();
            record.setTitle(getString(R.string.new_tab));

            record.setUrl("");
            record.save();
            tabId = record.getId();
        }
        return BrowserFragment.newInstance("", "", tabId);
    }

    /**
     * Adds a shortcut once per URL; a URL already stored only shows the shortcut_added toast. A
     * new entry goes just before the last list item, or at 0 when the list has one item or none.
     * For example, a list of size 5 gets it at index 4.
     */
    public void addShortcut(Shortcut pageShortcut) {
        Shortcut record = shortcutController.queryByUrl(pageShortcut.getUrl());
        if (record == null) {
            shortcutController.add(pageShortcut);
            shortcuts.add(shortcuts.size() > 1 ? shortcuts.size() - 1 : 0, pageShortcut);
            // Only a valid URL is loaded in the hidden web view, so only such shortcuts can get an
            // icon through onReceivedIcon.
            if(UrlUtils.isUrl(pageShortcut.getUrl())) {
                // The first call builds the hidden AgentWeb inside hiddenWebView, attaches
                // webChromeClient and loads the URL. Later calls reuse it and only load the new
                // URL.
                if (agentWeb == null) {
                    agentWeb = AgentWeb.with(this)
                            .setAgentWebParent(hiddenWebView, -1, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator()
                            .setWebChromeClient(webChromeClient)
                            .createAgentWeb()
                            .ready()
                            .go(pageShortcut.getUrl());
                } else {
                    agentWeb.getUrlLoader().loadUrl(pageShortcut.getUrl());
                }
            }
            // Redraws right away so the shortcut shows without an icon. The favicon arrives later
            // through onReceivedIcon.
            getCurrentBrowserFragment().updateSite();
        } else {
            Toast.makeText(this, getString(R.string.shortcut_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 21 and up, paints the status bar white, or main_bg_night in night mode. On API 23 and
     * up, sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons on white, or clears it for light
     * icons on the night color.
     */
    public void setStatusBarColor(boolean night) {
        // 修改系统状态栏
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has no effect while the translucent flag is set or while the
            // window does not draw system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(night ? getResources().getColor(R.color.main_bg_night) : Color.WHITE);
        }

        //Android 6.0 以上设置状态栏字体黑 与 白
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Changes only the light-status-bar bit: AND with its complement clears it, OR sets
            // it, and all other visibility bits are kept.
            systemUiVisibility = night ? (systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)) : (systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setSystemUiVisibility(systemUiVisibility);

        }
}
    /**
     * Saves the change, then redraws the current tab so the edited shortcut shows at once.
     */
    public void updateShortcut(Shortcut shortcut) {
        shortcutController.update(shortcut);
        getCurrentBrowserFragment().updateSite();
    }

    /**
     * Removes the shortcut from storage and from the in-memory list. Unlike updateShortcut, it
     * does not redraw the current tab.
     */
    public void deleteShortcut(Shortcut shortcut) {
        shortcutController.delete(shortcut);
        shortcuts.remove(shortcut);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runs only above API 21, that is from 22. It asks for both storage permissions when write
     * access is missing, and the answer comes back to onRequestPermissionsResult under code 1.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result is only logged; nothing here reacts to a denial.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
        }
    }

    /**
     * Removes the download overlay, shows the current tab, records pageUrl on it and then loads
     * fileUrl there. downloadFragment is cleared so the next show_download_fragment builds a new
     * one.
     */
    public void openDownloadPage(String fileUrl, String pageUrl) {
        getSupportFragmentManager().beginTransaction().remove(downloadFragment).show(getCurrentBrowserFragment()).commit();
        downloadFragment = null;
        getCurrentBrowserFragment().setUrl(pageUrl);
        getCurrentBrowserFragment().goUrl(fileUrl, false);

    }

    /**
     * Does not save the index; only the change_show_browser_fragment case writes it to
     * preferences.
     */
    public void setCurBrowserIndex(int index) {
        curBrowserIndex = index;
    }

    public int getCurBrowserIndex() {
        return curBrowserIndex;
    }

    /**
     * Dispatches on the bundle's "action" string. One transaction is started up front and
     * committed by the cases that move fragments. Cases that only change settings or call the
     * current tab leave it uncommitted.
     */
    @Override
    public void onFragmentInteraction(Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
        // Used only by go_url: the value "input_url_fragment" makes true the second goUrl
        // argument.
        String fromFragment = bundle.getString("from");
        Bundle newBundle = new Bundle();
String action = bundle.getString("action");
		switch(action){
		   case "input_url":
                transaction.hide(getCurrentBrowserFragment());
                // Replaces the field with a fragment seeded with the current tab's URL. Whether it
                // is shown or added depends on whether that instance is already attached.
                inputUrlFragment = InputUrlFragment.newInstance(getCurrentBrowserFragment().getUrl(), "");
                if (inputUrlFragment.isAdded()) {
                    transaction.show(inputUrlFragment);
                } else {
                    transaction.add(R.id.main_container, inputUrlFragment);
                }
                transaction.commit();
           break;
            case "go_home":
                getSupportFragmentManager().popBackStack();
           break;
            case "close_input_url":
                BrowserFragment browserFragment = getCurrentBrowserFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clears the enter transition so the tab comes back without animation when the
                    // input overlay closes.
                    browserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                transaction.remove(inputUrlFragment).show(browserFragment).commit();
           break;
            case "go_url":
                BrowserFragment curBrowserFragment = getCurrentBrowserFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    curBrowserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                curBrowserFragment.goUrl(bundle.getString("url"), fromFragment.equals("input_url_fragment") ? true : false);
                // The tab may not be in the container yet, for example if it never got added; in
                // that case it is added in the same transaction that removes the input overlay.
                if (curBrowserFragment.isAdded()) {
                    transaction.remove(inputUrlFragment).show(curBrowserFragment).commit();
                } else {
                    transaction.remove(inputUrlFragment).add(R.id.main_container, curBrowserFragment).commit();
                }
           break;
            // Removes the tab manager if it is attached, hides every tab, appends a fresh tab and
            // makes it current. With 3 tabs the new index is 3. The new tab slides in from the
            // top, and the index is not saved.
            case "add_browser_fragment":

                if (tabManageFragment != null && tabManageFragment.isAdded()) {
                    transaction.remove(tabManageFragment);
                }
                for (BrowserFragment b : browserFragments) {
                    transaction.hide(b);
                }
                BrowserFragment fragment = createBrowserFragment();
                browserFragments.add(fragment);
                curBrowserIndex = browserFragments.size() - 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.slide_top));
                }

                transaction.add(R.id.main_container, fragment).commit();
           break;
            // Removes every tab in a separate transaction that commits first, then empties the
            // list and deletes all Tab rows before creating one fresh tab. The new tab's row is
            // therefore the only one left, and its index is 0.
            case "clear_browser_fragment":
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ts = fragmentManager.beginTransaction();
                for (BrowserFragment b : browserFragments) {
                    ts.remove(b);
                }
                ts.commit();
                browserFragments.clear();
                curBrowserIndex = 0;
                LitePal.deleteAll(Tab.class);
                browserFragments.add(createBrowserFragment());
                curBrowserIndex = browserFragments.size() - 1;
                transaction.remove(tabManageFragment).add(R.id.main_container, getCurrentBrowserFragment()).commit();
           break;
            case "close_tab_manage_fragment":
                transaction.remove(tabManageFragment).show(getCurrentBrowserFragment()).commit();
           break;
            case "show_tab_manage_fragment":
                // commitAllowingStateLoss lets this commit go through even after the activity
                // state has been saved, but the change is not kept if that state is restored.
                tabManageFragment = TabManageFragment.newInstance("", "");
                if (tabManageFragment.isAdded()) {

                    transaction.hide(getCurrentBrowserFragment()).show(tabManageFragment).commitAllowingStateLoss();
                } else {
                    transaction.hide(getCurrentBrowserFragment()).add(R.id.main_container, tabManageFragment, "TAB_MANAGE_FRAGMENT").commitAllowingStateLoss();
                }
           break;
            case "pop_bottom_menu":
                BottomDialogFragment bottomDialog = new BottomDialogFragment();
                // Added with only a tag and no container id, so the fragment gets no slot in
                // main_container.
                transaction.add(bottomDialog,"dialog").commitAllowingStateLoss();
           break;
            case "change_show_browser_fragment":
                // Clamps the requested position into range: a negative value becomes 0 and a value
                // too large becomes the last tab, so 7 with 3 tabs becomes 2. The chosen index is
                // then saved so the next launch can reopen that tab.
                int tabIndex = bundle.getInt("tab_position", 0);
                tabIndex = tabIndex >= 0 ? tabIndex : 0;
                if (tabIndex >= browserFragments.size()) {
                    tabIndex = browserFragments.size() - 1;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    browserFragments.get(tabIndex).setEnterTransition(android.transition.TransitionInflater.from(this).inflateTransition(android.R.transition.slide_top));
                }
                transaction.remove(tabManageFragment)
                        .hide(getCurrentBrowserFragment()).show(browserFragments.get(tabIndex)).commit();
                curBrowserIndex = tabIndex;

                editor.putInt(getString(R.string.pref_key_current_tab), tabIndex);
                editor.apply();
           break;
            case "show_bookmark":
                // A new bookmark/history fragment is added on each request, tagged
                // "history_bookmark", over the hidden current tab.
                bookmarkHistoryFragment = BookmarkHistoryFragment.newInstance();
                transaction.hide(getCurrentBrowserFragment()).add(R.id.main_container, bookmarkHistoryFragment, "history_bookmark").commit();
           break;
            case "close_bookmark":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getCurrentBrowserFragment().setEnterTransition(android.transition.TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                // A non-empty "url" in the bundle is loaded in the current tab before it is shown
                // again; an empty or missing one keeps the page.
                if (!TextUtils.isEmpty(bundle.getString("url")))
                    getCurrentBrowserFragment().goUrl(bundle.getString("url"), false);
                transaction.remove(bookmarkHistoryFragment).show(getCurrentBrowserFragment()).commit();
           break;
            case "add_bookmark":
                BrowserFragment currentTab = getCurrentBrowserFragment();
                // Ignores empty and about:blank pages. A URL already bookmarked only gets the
                // bookmark_existed toast; otherwise it is saved with the page title.
                if (!TextUtils.isEmpty(currentTab.getUrl()) && !currentTab.getUrl().equals("about:blank")) {
                    int stringId;
                    if (bookmarkController.queryByUrl(currentTab.getUrl()) != null) {
                        stringId = R.string.bookmark_existed;
                    } else {
                        bookmarkController.add(currentTab.getPageTitle(), currentTab.getUrl());
                        stringId = R.string.add_bookmark_success;
                    }
                    Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT).show();
                }
           break;
            case "show_settings_fragment":
                // settingsFragment is built once in onCreate and reused: it is shown if still
                // attached, or added again after close_settings_fragment removed it.
                if(settingsFragment.isAdded()) {
                    transaction.show(settingsFragment);
                } else {
                    transaction.add(R.id.main_container, settingsFragment,"settings_fragment");
                }
                transaction.hide(getCurrentBrowserFragment()).commit();
           break;
            case "close_settings_fragment":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getCurrentBrowserFragment().setEnterTransition(android.transition.TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                transaction.remove(settingsFragment).show(getCurrentBrowserFragment()).commit();
           break;
            case "show_clear_data_fragment":
                // A null field means the clear-data overlay is not open; closing it sets the field
                // back to null. Unlike the other overlays, the current tab is not hidden here.
                if (clearDataFragment == null) {
                    clearDataFragment = ClearDataFragment.newInstance();
                    transaction.add(R.id.main_container, clearDataFragment, "clear_data_fragment").commit();
                } else {
                    transaction.show(clearDataFragment).commit();
                }
           break;
            case "close_clear_data_fragment":
                transaction.remove(clearDataFragment).commit();
                clearDataFragment = null;
           break;
            case "show_download_fragment":
                // downloadFragment is reused while it is non-null; both close_download_fragment
                // and openDownloadPage reset it to null.
                transaction.hide(getCurrentBrowserFragment());
                if (downloadFragment == null)
                    downloadFragment = DownloadFragment.newInstance();
                if (downloadFragment.isAdded()) {
                    transaction.show(downloadFragment).commit();
                } else {
                    transaction.add(R.id.main_container, downloadFragment, "download_fragment").commit();
                }
           break;
            case "close_download_fragment":
                transaction.remove(downloadFragment).show(getCurrentBrowserFragment()).commit();
                downloadFragment = null;
           break;
            case "upgrade_browser_setting":
                // Applies the no-picture preference to every tab that has an AgentWeb; tabs whose
                // web view is not yet built are skipped.
                for (BrowserFragment b : getBrowserFragmentList()) {
                    if(b == null || b.getAgentWeb() == null) continue;
                    b.getAgentWeb().getAgentWebSettings().getWebSettings().setBlockNetworkImage(preferences.getBoolean(getString(R.string.pref_key_no_picture),false));
                }
           break;
            case "switch_night_mode":
                // The branch tests the old value, so false means night mode is being turned on.
                // Tabs, status bar and skin are switched on in that order, and undone in the
                // reverse order when turning off.
                boolean night = preferences.getBoolean(getString(R.string.pref_key_night_mode), false);
                editor.putBoolean(getString(R.string.pref_key_night_mode), !night);
                editor.apply();
                if (!night) {
                    for (BrowserFragment b : getBrowserFragmentList()) {
                        b.openNightMode();
                        b.refreshUI();
                    }
                    setStatusBarColor(true);
                    SkinCompatManager.getInstance().loadSkin("night", null, 1);
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    setStatusBarColor(false);
                    for (BrowserFragment b : getBrowserFragmentList()) {
                        b.closeNightMode();
                        b.refreshUI();
                    }
                }
           break;
            case "switch_incognito_mode":
                // Stores the flipped value, shows a toast for the new state, and lets each tab
                // redraw its tab background.
                boolean incognito = preferences.getBoolean(getString(R.string.pref_key_incognito_mode), false);
                editor.putBoolean(getString(R.string.pref_key_incognito_mode), !incognito);
                editor.apply();
                Toast.makeText(this, getString(!incognito ? R.string.incognito_on : R.string.incognito_off), Toast.LENGTH_SHORT).show();
                for(BrowserFragment b : browserFragments) {
                    b.updateTabBg();
                }
           break;
            case "switch_desktop_mode":
                // The old value false means desktop mode is being turned on, which sets a desktop
                // Chrome user agent. Turning it off sets an empty string, which WebSettings treats
                // as the default agent.
                boolean desktop = preferences.getBoolean(getString(R.string.pref_key_desktop), false);
                String ua = "";
                editor.putBoolean(getString(R.string.pref_key_desktop), !desktop);
                editor.apply();
                if(desktop == false) {
                    ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";
                }
                for(BrowserFragment b: getBrowserFragmentList()) {
                    if(b == null || b.getAgentWeb() == null) {
                        continue;
                    }
                    b.getAgentWeb().getAgentWebSettings().getWebSettings().setUserAgentString(ua);
                }
                // Only the current tab reloads at once; other tabs use the new agent on their next
                // load.
                AgentWeb currentAgentWeb = getCurrentBrowserFragment().getAgentWeb();
                if(currentAgentWeb != null) {
                    currentAgentWeb.getWebCreator().getWebView().reload();
                }
           break;
            // This case and the ones below forward a menu choice to the current tab, or close the
            // activity.
            case "open_full_mode":
                getCurrentBrowserFragment().switchFullMode(true);
           break;
            case "download_page":
                getCurrentBrowserFragment().downloadPage();
           break;
            case "find_on_page":
                getCurrentBrowserFragment().switchFindOnPage(true);
           break;
            case "scan":
               getCurrentBrowserFragment().scan();
               break;
            case "exit_app":
               finish();
               break;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the activity's tabs.
     */
    public List<BrowserFragment> getBrowserFragmentList() {
        return browserFragments;
    }

    /**
     * An index past the end is reset to 0 and stored before the read. For example, index 2 with 2
     * tabs returns tab 0.
     */
    public BrowserFragment getCurrentBrowserFragment() {
        if (curBrowserIndex >= browserFragments.size()) {
            curBrowserIndex = 0;
        }
        return browserFragments.get(curBrowserIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking needs matching onResume and onPause calls.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }



    /**
     * Creates the listener once and returns the cached one afterwards. Each callback looks up the
     * DownloadFile rows whose taskid matches the task, updates and saves the first one, and in
     * most callbacks posts it on EventBus. Status is set to 0 on pending, 1 on connected and
     * progress, 2 on completed, 3 on paused and 4 on error.
     */
    public FileDownloadListener getDownloadListener() {
        if(downloadListener != null) {
            return downloadListener;
        }
        downloadListener = new FileDownloadListener() {
            @Override
            public void completed(BaseDownloadTask task) {
                Log.i("dl","completed");
                // The task id is turned into a string for the query argument. When no row matches,
                // nothing is saved or posted.
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                if(!downloadFiles.isEmpty()) {
                    DownloadFile downloadFile = downloadFiles.get(0);
                    downloadFile.setStatus(2);
                    // Both the saved and the total size are taken from the task's int-sized
                    // counters.
                    downloadFile.setSavedSize(task.getSmallFileSoFarBytes());
                    downloadFile.setFileSize(task.getSmallFileTotalBytes());
                    downloadFile.save();
                    EventBus.getDefault().post(new DownloadMessage(downloadFile));
                }

                Log.i("br2","completed files size="+downloadFiles.size());
            }


            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.i("dl","puased");
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                if(!downloadFiles.isEmpty()) {
                    DownloadFile downloadFile = downloadFiles.get(0);
                    downloadFile.setStatus(3);
                    // Stores the bytes received so far but leaves the recorded file size as it
                    // was.
                    downloadFile.setSavedSize(soFarBytes);
                    downloadFile.save();
                    EventBus.getDefault().post(new DownloadMessage(downloadFile));

                }

            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                Log.i("dl","task="+task.getFilename()+" |error="+e.getMessage());
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                if(!downloadFiles.isEmpty()) {

                    DownloadFile downloadFile = downloadFiles.get(0);
                    // Only the status changes; the byte counts stay as last recorded.
                    downloadFile.setStatus(4);
                    downloadFile.save();
                    EventBus.getDefault().post(new DownloadMessage(downloadFile));
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {

            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Pending saves the row but does not post a message, so listeners only learn of it
                // at the next progress or completion.
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);

                if(!downloadFiles.isEmpty()) {
                    DownloadFile downloadFile = downloadFiles.get(0);
                    downloadFile.setStatus(0);
                    // A total of zero or less leaves any known file size in place.
                    if(totalBytes > 0) {
                        downloadFile.setFileSize(totalBytes);
                    }
                    downloadFile.setSavedSize(soFarBytes);
                    downloadFile.save();

                    Log.i("br2","pending total="+totalBytes);

                }

            }


            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.i("dl","soFarBytes="+soFarBytes+" | taskid="+task.getId());
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);

                if(!downloadFiles.isEmpty()) {
                    DownloadFile downloadFile = downloadFiles.get(0);

                    downloadFile.setSavedSize(soFarBytes);
                    // As in pending, a non-positive total does not overwrite a recorded size.
                    if(totalBytes > 0) {
                        downloadFile.setFileSize(totalBytes);
                    }
                    downloadFile.setStatus(1);
                    downloadFile.save();
                    EventBus.getDefault().post(new DownloadMessage(downloadFile));


                }
                Log.i("br2","progress files size="+downloadFiles.size());




            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                // Only marks the row as status 1; no sizes are recorded and nothing is posted.
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                if(!downloadFiles.isEmpty()) {
                    DownloadFile  downloadFile = downloadFiles.get(0);
                    downloadFile.setStatus(1);
                    downloadFile.save();
                    Log.d("br2","connect totoal="+totalBytes);
                }
            }

            @Override
            public void blockComplete(BaseDownloadTask task) {

            }

            @Override
            public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

            }
        };
        return downloadListener;
    }

    public UnifiedNativeAd getNativeAd() {
        return null;
    }

    /**
     * The launch counter starts at 1 when unset and is saved one higher on every call. The dialog
     * appears only while not yet rated and when the stored value is a multiple of 8. For example,
     * launch 1 writes 2, and the launch that reads 8 shows the dialog and writes 9.
     */
    public void showRate() {
        int launchTime = preferences.getInt(getString(R.string.pref_key_app_launch_time), 1);
        if(!preferences.getBoolean(getString(R.string.pref_key_is_rated), false) && (launchTime % 8 == 0)) {
            preferencesEditor.putInt(getString(R.string.pref_key_app_launch_time), ++launchTime);
            preferencesEditor.apply();
            BrateLio.showRateDialog(this, new BrateLio.RateDialogListener() {
                @Override
                public void onShow(boolean isRate) {

                }

                @Override
                public void onClick(int stars) {
                    // Only five stars (stars > 4) goes to clickToRate; any lower score opens a
                    // feedback email instead.
                    if (stars > 4) {
                        BrateLio.clickToRate(MainActivity.this);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle
                        // email.
                        intent.setData(Uri.parse("mailto:feedback@browser.example")); // only email apps should handle this

                        intent.putExtra(Intent.EXTRA_SUBJECT, "CiWi Browser Feedback");
                        Locale locale;
                        // Reads the primary locale through getLocales on API 24 and up, or through
                        // the older locale field below that; only its country code is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = getResources().getConfiguration().getLocales().get(0);
                        } else{
                            locale = getResources().getConfiguration().locale;
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, "---- Information below is helpful for us to fix bugs ---- Model: " + Build.MODEL + " Band: " + Build.BRAND + " Android version: " + Build.VERSION.RELEASE + " Country: "+locale.getCountry());
                        // Starts the activity only when some app resolves the intent, which avoids
                        // ActivityNotFoundException.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                    }
                    // Any star choice marks the app as rated, so later calls only count launches.
                    preferencesEditor.putBoolean(getString(R.string.pref_key_is_rated), true);
                    preferencesEditor.apply();
                }

                @Override
                public void onClose() {

                }
            });
        } else {
            preferencesEditor.putInt(getString(R.string.pref_key_app_launch_time), ++launchTime);
            preferencesEditor.apply();
        }
    }



    /**
     * Gives a callback contract that takes a Bundle, running the other way from
     * OnFragmentInteractionListener.
     */
    public interface OnActivityInteractionListener {

        void onActivityInteraction(Bundle bundle);
    }
}
