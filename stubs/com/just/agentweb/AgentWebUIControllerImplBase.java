package com.just.agentweb;

import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's AgentWebUIControllerImplBase (com.just.agentweb), written for this
 * project: told when the main frame fails to load, after the error layout is shown.
 */
public class AgentWebUIControllerImplBase {

    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
