package com.just.agentweb;

/**
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb), written for this project: only the
 * option type; the app's WebViewClient opens non-http links itself.
 */
public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
