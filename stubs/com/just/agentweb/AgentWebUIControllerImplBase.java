package com.just.agentweb;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Stand-in for AgentWeb's AgentWebUIControllerImplBase (com.just.agentweb), written for this
 * project: when the main frame fails to load, shows the error layout over the page; a click on it
 * reloads. AgentWeb hands it the frame that holds the web view and the layout.
 */
public class AgentWebUIControllerImplBase {

    FrameLayout frame;
    int errorLayout;
    /** The error layout, inflated at the first main frame error. */
    View errorView;

    /**
     * With errorLayout left at 0, nothing is shown and the failed page stays as it is, where
     * AgentWeb falls back to its own error page layout.
     */
    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorLayout == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(frame.getContext()).inflate(errorLayout, frame, false);
            errorView.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                view.reload();
            });
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }
}
