/**
 * Stand-in for the Umeng SDK (com.umeng), written for this project: analytics events, doing
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
