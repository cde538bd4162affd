package com.just.agentweb;

import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's AbsAgentWebSettings (com.just.agentweb), written for this project: keeps
 * the web view's settings and turns JavaScript on.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings {

    private android.webkit.WebSettings webSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        // Only JavaScript is set; AgentWeb's own also turns on DOM storage, caching and more.
        webSettings.setJavaScriptEnabled(true);
        return this;
    }

    @Override
    public android.webkit.WebSettings getWebSettings() {
        return webSettings;
    }

    /** Called once the AgentWeb using these settings is made. */
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);
}
