package com.just.agentweb;

/**
 * Stand-in for AgentWeb's PermissionInterceptor (com.just.agentweb), written for this project:
 * asked before a page is given a permission.
 */
public interface PermissionInterceptor {

    /**
     * @param url         the page asking
     * @param permissions the Android permissions the request needs
     * @param action      "location" or "permission"
     * @return true to deny the request
     */
    boolean intercept(String url, String[] permissions, String action);
}
