package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;

/**
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb), written for this project: clears
 * the WebView cache and cookies.
 */
public final class AgentWebConfig {

    /**
     * Clears the WebView resource cache (shared by all the app's web views) and deletes everything
     * in the app's cache folder, where WebView keeps its disk cache. Call on the main thread.
     */
    public static void clearDiskCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
        deleteContents(context.getCacheDir());
    }

    /** Removes every cookie and writes the empty store to disk. */
    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
