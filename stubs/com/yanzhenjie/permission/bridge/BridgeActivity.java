/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: an invisible
 * activity that asks the platform for runtime permissions (requestPermission) or opens one
 * settings screen (the others), then broadcasts to the Messenger and finishes. Declared in the
 * manifest with a translucent theme.
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.yanzhenjie.permission.source.Source;

public class BridgeActivity extends Activity {

    public static final String KEY_TYPE = "type";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 1;

    /**
     * Alert window (draw over other apps).
     */
    public static void requestAlertWindow(Source source) {
        start(source, BridgeRequest.TYPE_ALERT_WINDOW, null);
    }

    /**
     * The app's details screen.
     */
    public static void requestAppDetails(Source source) {
        start(source, BridgeRequest.TYPE_APP_DETAILS, null);
    }

    /**
     * Install unknown apps.
     */
    public static void requestInstall(Source source) {
        start(source, BridgeRequest.TYPE_INSTALL, null);
    }

    /**
     * Notification listener access.
     */
    public static void requestNotificationListener(Source source) {
        start(source, BridgeRequest.TYPE_NOTIFY_LISTENER, null);
    }

    /**
     * The app's notification settings.
     */
    public static void requestNotify(Source source) {
        start(source, BridgeRequest.TYPE_NOTIFY, null);
    }

    /**
     * Overlay (draw over other apps).
     */
    public static void requestOverlay(Source source) {
        start(source, BridgeRequest.TYPE_OVERLAY, null);
    }

    /**
     * Runtime permissions.
     */
    public static void requestPermission(Source source, String[] permissions) {
        start(source, BridgeRequest.TYPE_PERMISSION, permissions);
    }

    /**
     * Modify system settings.
     */
    public static void requestWriteSetting(Source source) {
        start(source, BridgeRequest.TYPE_WRITE_SETTING, null);
    }

    public static void start(Source source, int type, String[] permissions) {
        Context context = source.getContext();
        Intent intent = new Intent(context, BridgeActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity already has its question on screen.
        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        if (type == BridgeRequest.TYPE_PERMISSION) {
            requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), REQUEST_CODE);
        } else {
            startActivityForResult(settingsIntent(type), REQUEST_CODE);
        }
    }

    /**
     * The settings screen for a non-runtime type, for this package where the screen takes one.
     */
    public Intent settingsIntent(int type) {
        Uri uri = Uri.parse("package:" + getPackageName());
        switch (type) {
            case BridgeRequest.TYPE_APP_DETAILS:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            case BridgeRequest.TYPE_INSTALL:
                return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
            case BridgeRequest.TYPE_NOTIFY:
                return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            case BridgeRequest.TYPE_NOTIFY_LISTENER:
                return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            case BridgeRequest.TYPE_WRITE_SETTING:
                return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri);
            default:
                // TYPE_OVERLAY and TYPE_ALERT_WINDOW
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        answered();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        answered();
    }

    /**
     * Tells the request thread the platform has answered; the request checks the result itself.
     */
    public void answered() {
        sendBroadcast(new Intent(Messenger.ACTION).setPackage(getPackageName()));
        finish();
    }
}
