package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for AgentWeb (com.just.agentweb), written for this project: puts a WebView (in a frame
 * that also holds the indicator and the error layout) into a parent view, gives it the app's
 * settings and clients, and loads URLs. The WebView's client is a chain that passes each callback
 * the app's WebViewClient overrides on to it, hides the error layout when a page starts and tells
 * the UI controller, which shows it, when the main frame fails.
 */
public final class AgentWeb {

    /** Kept for the call form: WebView exposes only @JavascriptInterface methods anyway. */
    public enum SecurityType {
        STRICT_CHECK
    }

    final WebView webView;
    final FrameLayout frame;
    final AbsAgentWebSettings settings;
    final ProgressBar indicator;
    final PermissionInterceptor permissionInterceptor;
    final AgentWebUIControllerImplBase uiController;

    AgentWeb(AgentBuilder builder) {
        Activity activity = builder.activity;
        webView = builder.webView != null ? builder.webView : new WebView(activity);
        frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            indicator = null;
        }
        builder.parent.addView(frame, builder.index, builder.layoutParams);
        permissionInterceptor = builder.permissionInterceptor;
        uiController = builder.uiController;
        uiController.frame = frame;
        uiController.errorLayout = builder.errorLayout;
        settings = builder.settings;
        settings.toSetting(webView);
        settings.bindAgentWebSupport(this);
        builder.webChromeClient.owner = this;
        webView.setWebChromeClient(builder.webChromeClient);
        webView.setWebViewClient(new ClientChain(builder.webViewClient));
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    /** Settings are applied when the AgentWeb is made, so this only continues the chain. */
    public AgentWeb ready() {
        return this;
    }

    /** Loads the URL; an empty one loads nothing. */
    public AgentWeb go(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return this;
    }

    /**
     * These getters make a new wrapper over the same WebView on each call, whereas AgentWeb keeps
     * one object of each.
     */
    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /** The settings object given to the builder (or the default one), applied to the web view. */
    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    /** True when a PermissionInterceptor is set and lets the request through. */
    boolean allows(String url, String[] permissions, String action) {
        return permissionInterceptor != null && !permissionInterceptor.intercept(url, permissions, action);
    }

    public final class WebCreator {

        public WebView getWebView() {
            return webView;
        }
    }

    public final class UrlLoader {

        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    }

    public final class JsInterfaceHolder {

        public void addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public final class WebLifeCycle {

        public void onResume() {
            webView.onResume();
        }

        /** Takes the web view out of its parent and destroys it. */
        public void onDestroy() {
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            webView.destroy();
        }
    }

    public static final class AgentBuilder {

        final Activity activity;
        ViewGroup parent;
        int index;
        ViewGroup.LayoutParams layoutParams;
        boolean useIndicator;
        AbsAgentWebSettings settings = new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        WebView webView;
        WebChromeClient webChromeClient = new WebChromeClient();
        WebViewClient webViewClient = new WebViewClient();
        PermissionInterceptor permissionInterceptor;
        AgentWebUIControllerImplBase uiController = new AgentWebUIControllerImplBase();
        int errorLayout;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The view the web view goes into, at this index (-1 for last), with these layout params. */
        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        /** Adds a thin progress bar along the top of the page while it loads. */
        public AgentBuilder useDefaultIndicator() {
            useIndicator = true;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        /** The web view to use; without one a plain WebView is made. */
        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        /** The layout shown when the main frame fails; a click on it reloads (the app passes -1). */
        public AgentBuilder setMainFrameErrorView(int layout, int clickId) {
            // clickId is not kept; AgentWeb's builder uses it to pick the view whose click
            // reloads.
            errorLayout = layout;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            this.uiController = uiController;
            return this;
        }

        /** Kept for the call form: the app's WebViewClient opens other apps itself. */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /**
         * Gives the AgentWeb itself, already placed in its parent, whereas AgentWeb's builder
         * gives a PreAgentWeb whose go() gives the AgentWeb.
         */
        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    /** The WebView's client: passes the app client's callbacks on and handles the error layout. */
    @SuppressWarnings("deprecation")
    final class ClientChain extends android.webkit.WebViewClient {

        /**
         * Only the callbacks overridden below reach this client; the rest, such as
         * onReceivedSslError or onLoadResource, get WebView's default, whereas AgentWeb passes
         * every callback on.
         */
        final WebViewClient client;

        ClientChain(WebViewClient client) {
            this.client = client;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (uiController.errorView != null) {
                uiController.errorView.setVisibility(View.GONE);
            }
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                uiController.onMainFrameError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
            uiController.onMainFrameError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            client.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return client.shouldInterceptRequest(view, url);
        }
    }
}
