/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: one request
 * for permission.bridge.BridgeRequestThread. The type picks the BridgeActivity entry point in the
 * thread's dispatch switch.
 */
package com.yanzhenjie.permission.bridge;

import com.yanzhenjie.permission.source.Source;

public class BridgeRequest {

    public static final int TYPE_APP_DETAILS = 1;
    public static final int TYPE_PERMISSION = 2;
    public static final int TYPE_INSTALL = 3;
    public static final int TYPE_OVERLAY = 4;
    public static final int TYPE_ALERT_WINDOW = 5;
    public static final int TYPE_NOTIFY = 6;
    public static final int TYPE_NOTIFY_LISTENER = 7;
    public static final int TYPE_WRITE_SETTING = 8;

    public final Source source;
    public final int type;
    /**
     * Only used by TYPE_PERMISSION.
     */
    public final String[] permissions;
    public final Callback callback;

    public BridgeRequest(Source source, int type, String[] permissions, Callback callback) {
        this.source = source;
        this.type = type;
        this.permissions = permissions;
        this.callback = callback;
    }

    public Source getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Runs on the main thread once the platform has answered.
     */
    public interface Callback {
        void onCallback();
    }
}
