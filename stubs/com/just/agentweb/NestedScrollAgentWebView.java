package com.just.agentweb;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's NestedScrollAgentWebView (com.just.agentweb), written for this project:
 * a plain WebView (it does not take part in nested scrolling).
 */
public class NestedScrollAgentWebView extends WebView {

    public NestedScrollAgentWebView(Context context) {
        super(context);
    }
}
