package com.just.agentweb;

/**
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb), written for this project: the app's
 * client base. AgentWeb passes the WebView's callbacks on to it (see AgentWeb).
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
