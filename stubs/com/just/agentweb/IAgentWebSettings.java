package com.just.agentweb;

import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's IAgentWebSettings (com.just.agentweb), written for this project: settings
 * that AgentWeb applies to its WebView once, before the first load.
 */
public interface IAgentWebSettings {

    /** Applies the settings to the web view. */
    IAgentWebSettings toSetting(WebView webView);

    /** The live settings of the web view given to toSetting. */
    android.webkit.WebSettings getWebSettings();
}
