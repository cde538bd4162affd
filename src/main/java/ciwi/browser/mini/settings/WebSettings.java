/*
 * Applies browser settings to an AgentWeb WebView, combining fixed defaults with choices read from
 * the app's private shared preferences. The constructor opens the preferences file once; each
 * toSetting call first runs the base class setup, then fixed flags, then text zoom, geolocation,
 * user agent, image blocking and storage settings from preferences, and returns this same object.
 */
package ciwi.browser.mini.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import ciwi.browser.mini.R;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

public class WebSettings extends AbsAgentWebSettings {
    /**
     * Kept so toSetting can resolve preference keys from string resources on every call.
     */
    public Context context;
    public SharedPreferences preferences;

    public WebSettings(Context context) {
        this.context = context;
        // The preferences file name comes from a string resource and is opened in private mode, so
        // other apps cannot read it.
        preferences = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE );
    }

    @Override
    public void bindAgentWebSupport(AgentWeb agentWeb) {

    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // The base setup runs first, so every value set below overrides whatever it configured.
        super.toSetting(webView);
        getWebSettings().setAllowFileAccess(true);
        getWebSettings().setUseWideViewPort(true);
        getWebSettings().setLoadWithOverviewMode(false);
        getWebSettings().setSupportZoom(true);
        getWebSettings().setBuiltInZoomControls(true);
        getWebSettings().setDisplayZoomControls(false);
        getWebSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getWebSettings().setNeedInitialFocus(true);
        getWebSettings().setDefaultTextEncodingName("utf-8");
        getWebSettings().setDefaultFontSize(16);

        // text zoom size setting
        getWebSettings().setTextZoom(Integer.valueOf(preferences.getString(context.getString(R.string.pref_key_text_zoom_size), "100")));

        // location access
        getWebSettings().setGeolocationEnabled(preferences.getBoolean(context.getString(R.string.pref_key_location_access), false));

        // user agent
        String userAgent = preferences.getString(context.getString(R.string.pref_key_user_agent), "andorid").toLowerCase();
        // The desktop flag wins over the stored user agent choice. Otherwise the stored value is
        // lowercased, so "iPhone" matches "iphone". Any value other than iphone, ipad or pc,
        // including the default used when the key is unset, sets no user agent here.
        if (preferences.getBoolean(context.getString(R.string.pref_key_desktop), false)) {
            getWebSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36");
        } else {
            // default user agent : system webview
            if (userAgent.equals("iphone")) {
                getWebSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1");
            } else if (userAgent.equals("ipad")) {
                getWebSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.34 (KHTML, like Gecko) Version/11.0 Mobile/15A5341f Safari/604.1");
            } else if (userAgent.equals("pc")) {
                // "pc" uses the same string as desktop mode.
                getWebSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36");
            }
        }

        // image loading
        getWebSettings().setBlockNetworkImage(preferences.getBoolean(context.getString(R.string.pref_key_no_picture), false));

        // incognito
        if (preferences.getBoolean(context.getString(R.string.pref_key_incognito_mode), false)) {
            // Incognito turns off the database, DOM storage and app cache, so pages cannot keep
            // data through them.
            getWebSettings().setDatabaseEnabled(false);
            getWebSettings().setDomStorageEnabled(false);
            getWebSettings().setAppCacheEnabled(false);
        } else {
            // Both branches set all three values, so the result depends only on the current
            // preference and not on what an earlier call applied.
            getWebSettings().setDatabaseEnabled(true);
            getWebSettings().setDomStorageEnabled(true);
            getWebSettings().setAppCacheEnabled(true);
        }

        // Returns this settings object rather than a new one.
        return this;
    }
}
