/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: a runtime
 * permission request. When all are granted onGranted runs at once; otherwise the platform is
 * asked through BridgeActivity, and onGranted or onDenied follows from the check afterwards.
 */
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yanzhenjie.permission.bridge.BridgeRequest;
import com.yanzhenjie.permission.bridge.RequestManager;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimeRequest {

    public final Source source;
    public String[] permissions;
    public Action<List<String>> granted;
    public Action<List<String>> denied;

    public RuntimeRequest(Source source) {
        this.source = source;
    }

    public RuntimeRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RuntimeRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public RuntimeRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /**
     * granted and denied are called with no null check, so both must be set before start;
     * AndPermission skips an action that was never set.
     */
    public void start() {
        if (getDenied().isEmpty()) {
            granted.onAction(Arrays.asList(permissions));
            return;
        }
        RequestManager.add(new BridgeRequest(source, BridgeRequest.TYPE_PERMISSION, permissions, new BridgeRequest.Callback() {
            @Override
            public void onCallback() {
                List<String> deniedList = getDenied();
                if (deniedList.isEmpty()) {
                    granted.onAction(Arrays.asList(permissions));
                } else {
                    denied.onAction(deniedList);
                }
            }
        }));
    }

    /**
     * The asked permissions the platform does not grant now.
     */
    public List<String> getDenied() {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(source.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }
}
