/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: receives the
 * "com.yanzhenjie.permission.bridge" broadcast BridgeActivity sends when it is answered. The
 * request thread registers it on the context in field context.
 */
package com.yanzhenjie.permission.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike AndPermission's Messenger, it has no register, unregister or send of its own.
 */
public class Messenger extends BroadcastReceiver {

    public static final String ACTION = "com.yanzhenjie.permission.bridge";

    public final Context context;
    public final Callback callback;

    public Messenger(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onCallback();
    }

    public interface Callback {
        void onCallback();
    }
}
